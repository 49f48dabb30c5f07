// Stand-in for Minecraft's BuiltInLootTables: the keys of the vanilla loot tables the mod names.
package net.minecraft.world.level.storage.loot;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Vanilla loot table keys. */
public final class BuiltInLootTables {
    /** The table of no loot. */
    public static final ResourceKey<LootTable> EMPTY = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.withDefaultNamespace("empty"));

    private BuiltInLootTables() {
    }
}
