package dev.vellelio.core.miner;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

/** The choice a miner makes on each rolled output: a locked stack gives way to the spoil. */
public final class OreRoll {
    private OreRoll() {
    }

    /** The rolled stack, or the spoil in its place when the stack is locked. */
    public static ItemStack pick(ItemStack rolled, Predicate<ItemStack> locked, Supplier<ItemStack> spoil) {
        return locked.test(rolled) ? spoil.get() : rolled;
    }
}
