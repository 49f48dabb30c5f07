// Stand-in for Minecraft's LootPoolEntries: the saved form of pool entries ("item", "tag", "empty").
package net.minecraft.world.level.storage.loot.entries;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Pool entries by their "type". */
public final class LootPoolEntries {
    private static final Codec<List<LootItemCondition>> CONDITIONS = LootItemCondition.DIRECT_CODEC.listOf();
    private static final Codec<List<LootItemFunction>> FUNCTIONS = LootItemFunction.TYPED_CODEC.listOf();

    private static final MapCodec<LootItem> ITEM = RecordCodecBuilder.mapCodec(i -> i.group(
            BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("name").forGetter(e -> e.item),
            Codec.INT.optionalFieldOf("weight", 1).forGetter(e -> e.weight),
            Codec.INT.optionalFieldOf("quality", 0).forGetter(e -> e.quality),
            CONDITIONS.optionalFieldOf("conditions", List.of()).forGetter(e -> e.conditions),
            FUNCTIONS.optionalFieldOf("functions", List.of()).forGetter(e -> e.functions)
    ).apply(i, LootItem::new));

    private static final MapCodec<TagEntry> TAG = RecordCodecBuilder.mapCodec(i -> i.group(
            ResourceLocation.CODEC.xmap(id -> TagKey.create(Registries.ITEM, id), TagKey::location).fieldOf("name")
                    .forGetter(e -> e.tag),
            Codec.BOOL.fieldOf("expand").forGetter(e -> e.expand),
            Codec.INT.optionalFieldOf("weight", 1).forGetter(e -> e.weight),
            Codec.INT.optionalFieldOf("quality", 0).forGetter(e -> e.quality),
            CONDITIONS.optionalFieldOf("conditions", List.of()).forGetter(e -> e.conditions),
            FUNCTIONS.optionalFieldOf("functions", List.of()).forGetter(e -> e.functions)
    ).apply(i, TagEntry::new));

    private static final MapCodec<EmptyLootItem> EMPTY = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.INT.optionalFieldOf("weight", 1).forGetter(e -> e.weight),
            Codec.INT.optionalFieldOf("quality", 0).forGetter(e -> e.quality),
            CONDITIONS.optionalFieldOf("conditions", List.of()).forGetter(e -> e.conditions),
            FUNCTIONS.optionalFieldOf("functions", List.of()).forGetter(e -> e.functions)
    ).apply(i, EmptyLootItem::new));

    /**
     * Only these three entry types decode; the game's loot_table, dynamic, alternatives, sequence
     * and group entries fail here as unknown types.
     */
    private static final Map<String, MapCodec<? extends LootPoolEntryContainer>> TYPES =
            Map.of("item", ITEM, "tag", TAG, "empty", EMPTY);

    /**
     * Types outside the minecraft namespace are rejected, whereas the game looks entry types up in
     * a registry that mods can add to.
     */
    private static final Codec<String> TYPE = ResourceLocation.CODEC.comapFlatMap(
            id -> id.getNamespace().equals("minecraft") && TYPES.containsKey(id.getPath())
                    ? DataResult.success(id.getPath())
                    : DataResult.error(() -> "Unknown loot pool entry type " + id),
            ResourceLocation::withDefaultNamespace);

    public static final Codec<LootPoolEntryContainer> CODEC = TYPE.dispatch(LootPoolEntryContainer::type, TYPES::get);

    private LootPoolEntries() {
    }
}
