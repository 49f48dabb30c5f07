// Stand-in for NeoForge's LootModifierManager: loads the global loot modifiers from data/<ns>/loot_modifiers/.
package net.neoforged.neoforge.common.loot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads "neoforge:global_loot_modifiers" (the ordered "entries" list), then each listed modifier
 * file through {@link IGlobalLootModifier#DIRECT_CODEC}. The last applied manager is the one
 * {@link #current()} gives, for the loot rolls.
 */
public class LootModifierManager extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(LootModifierManager.class);
    private static final Gson GSON = new GsonBuilder().create();
    private static final ResourceLocation LIST = ResourceLocation.fromNamespaceAndPath("neoforge", "global_loot_modifiers");
    private static volatile LootModifierManager current;

    private Map<ResourceLocation, IGlobalLootModifier> registeredLootModifiers = Map.of();

    public LootModifierManager() {
        super(GSON, "loot_modifiers");
    }

    /** The manager of the last data load, or null before any. */
    public static LootModifierManager current() {
        return current;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> resources, ResourceManager resourceManager, ProfilerFiller profiler) {
        List<ResourceLocation> order = new ArrayList<>();
        // This stub reads only the one merged "neoforge:global_loot_modifiers" file, the copy from
        // the top pack, and has no "replace" handling. NeoForge instead reads that file from every
        // pack in order and joins their entries, unless a file sets replace to true.
        JsonElement list = resources.get(LIST);
        if (list != null && list.isJsonObject()) {
            JsonObject o = list.getAsJsonObject();
            if (o.has("entries")) {
                for (JsonElement e : o.getAsJsonArray("entries")) {
                    ResourceLocation id = ResourceLocation.tryParse(e.getAsString());
                    if (id != null && !order.contains(id)) {
                        order.add(id);
                    }
                }
            }
        }
        Map<ResourceLocation, IGlobalLootModifier> loaded = new LinkedHashMap<>();
        for (ResourceLocation id : order) {
            JsonElement json = resources.get(id);
            if (json == null) {
                LOGGER.warn("Global loot modifier {} is listed but has no file", id);
                continue;
            }
            IGlobalLootModifier.DIRECT_CODEC.parse(JsonOps.INSTANCE, json)
                    .ifSuccess(m -> loaded.put(id, m))
                    .ifError(err -> LOGGER.warn("Could not decode global loot modifier {}: {}", id, err.message()));
        }
        registeredLootModifiers = java.util.Collections.unmodifiableMap(loaded);
        LOGGER.info("Loaded {} global loot modifiers", loaded.size());
        current = this;
    }

    /** The modifiers in the order listed. */
    public Collection<IGlobalLootModifier> getAllLootMods() {
        return registeredLootModifiers.values();
    }
}
