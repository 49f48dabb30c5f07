// Stand-in for Minecraft's LootContext: what a loot roll knows about where and by whom it is rolled.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;

/** The context of one loot roll. */
public class LootContext {
    private final ResourceLocation queriedLootTableId;

    public LootContext(ResourceLocation queriedLootTableId) {
        this.queriedLootTableId = queriedLootTableId;
    }

    public ResourceLocation getQueriedLootTableId() {
        return queriedLootTableId;
    }
}
