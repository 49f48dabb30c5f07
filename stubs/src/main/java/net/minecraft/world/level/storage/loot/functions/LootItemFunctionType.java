// Stand-in for Minecraft's LootItemFunctionType: the registered type of a loot function, with its codec.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.MapCodec;

/** A kind of loot function. */
public record LootItemFunctionType<T extends LootItemFunction>(MapCodec<T> codec) {
}
