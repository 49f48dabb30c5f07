// Stand-in for Minecraft's LootItemConditionType: the registered type of a loot condition, with its codec.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.MapCodec;

/** A kind of loot condition. */
public record LootItemConditionType(MapCodec<? extends LootItemCondition> codec) {
}
