// Stand-in for Minecraft's LootTable: pools rolled into stacks, then NeoForge's global loot modifiers.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifierManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A loot table; its id (NeoForge) names it to the loot modifiers. */
public class LootTable {
    private static final Logger LOGGER = LoggerFactory.getLogger("LootTable");

    public static final LootTable EMPTY = new LootTable("minecraft:empty", List.of(), List.of());

    /** The saved form: "type" (the parameter set's name), "pools", "functions". */
    public static final Codec<LootTable> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("type", "minecraft:generic").forGetter(t -> t.paramSet),
            LootPool.CODEC.listOf().optionalFieldOf("pools", List.of()).forGetter(t -> t.pools),
            LootItemFunction.TYPED_CODEC.listOf().optionalFieldOf("functions", List.of()).forGetter(t -> t.functions)
    ).apply(i, LootTable::new));

    private final String paramSet;
    private final List<LootPool> pools;
    private final List<LootItemFunction> functions;
    private ResourceLocation lootTableId;

    LootTable(String paramSet, List<LootPool> pools, List<LootItemFunction> functions) {
        this.paramSet = paramSet;
        this.pools = pools;
        this.functions = functions;
    }

    public static Builder lootTable() {
        return new Builder();
    }

    /** Sets the table's id once (NeoForge). */
    public void setLootTableId(ResourceLocation id) {
        if (this.lootTableId != null) {
            throw new IllegalStateException("Attempted to rename loot table from '" + lootTableId + "' to '" + id + "'");
        }
        this.lootTableId = id;
    }

    /**
     * Rolls the table: every pool, the table's functions, stacks over their size split up; then the
     * global loot modifiers of the last data load in their order, as NeoForge does.
     */
    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        ResourceLocation id = lootTableId != null ? lootTableId : ResourceLocation.withDefaultNamespace("empty");
        // Each roll gets a new random source, whereas the game draws from the level's random or
        // the table's random sequence, so results here cannot be fixed by a seed.
        LootContext context = new LootContext(params, RandomSource.create(), id);
        ObjectArrayList<ItemStack> rolled = new ObjectArrayList<>();
        for (LootPool pool : pools) {
            pool.addRandomItems(stack -> {
                ItemStack s = stack;
                for (LootItemFunction f : functions) {
                    s = f.apply(s, context);
                }
                split(s, rolled);
            }, context);
        }
        ObjectArrayList<ItemStack> out = rolled;
        LootModifierManager mods = LootModifierManager.current();
        if (mods != null) {
            for (IGlobalLootModifier m : mods.getAllLootMods()) {
                out = m.apply(out, context);
            }
        }
        return out;
    }

    private static void split(ItemStack stack, List<ItemStack> out) {
        if (stack.isEmpty()) {
            return;
        }
        while (stack.getCount() > stack.getMaxStackSize()) {
            out.add(stack.split(stack.getMaxStackSize()));
        }
        out.add(stack);
    }

    /**
     * Reads every data/&lt;ns&gt;/loot_table/**.json of the resources into the loot table registry
     * (tables already there stay); returns how many were added. Tables that do not decode are logged.
     */
    public static int loadInto(ResourceManager resources, HolderLookup.Provider registries) {
        RegistryOps<JsonElement> ops = registries.createSerializationContext(JsonOps.INSTANCE);
        Registry<LootTable> registry = BuiltInRegistries.registry(Registries.LOOT_TABLE);
        Map<ResourceLocation, Resource> files = new LinkedHashMap<>(
                resources.listResources("loot_table", id -> id.getPath().endsWith(".json")));
        List<ResourceLocation> ids = new ArrayList<>(files.keySet());
        ids.sort(java.util.Comparator.comparing(ResourceLocation::toString));
        int added = 0;
        for (ResourceLocation file : ids) {
            String path = file.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring("loot_table/".length(), path.length() - ".json".length()));
            // A table already in the registry is kept and its file skipped, whereas a data reload
            // in the game replaces the loot tables.
            if (registry.containsKey(id)) {
                continue;
            }
            try (Reader in = files.get(file).openAsReader()) {
                DataResult<LootTable> r = DIRECT_CODEC.parse(ops, JsonParser.parseReader(in));
                if (r.result().isPresent()) {
                    LootTable t = r.result().get();
                    t.setLootTableId(id);
                    ((MappedRegistry<LootTable>) registry).register(id, t);
                    added++;
                } else {
                    LOGGER.error("Couldn't parse loot table {}: {}", id, r.error().get().message());
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't parse loot table {}", id, e);
            }
        }
        return added;
    }

    /** Builds a table. */
    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();

        public Builder withPool(LootPool.Builder pool) {
            pools.add(pool.build());
            return this;
        }

        public LootTable build() {
            // Tables built here always use the generic parameter set with no table functions,
            // since this builder lacks the game's setParamSet and apply.
            return new LootTable("minecraft:generic", List.copyOf(pools), List.of());
        }
    }
}
