// Stand-in for Minecraft's LootItemFunction: changes a rolled stack; decoded by its "function" type.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.Codec;

import java.util.function.BiFunction;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

/** A change to a rolled stack. */
public interface LootItemFunction extends BiFunction<ItemStack, LootContext, ItemStack> {
    /** Any function by its "function" type (the vanilla types are registered first). */
    Codec<LootItemFunction> TYPED_CODEC = LootItemFunctions.TYPED_CODEC;

    LootItemFunctionType<? extends LootItemFunction> getType();
}
