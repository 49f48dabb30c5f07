/*
 * When the minerIeExcavator option is on, each rolled drop is handed to OreRoll.pick along with
 * the locked() test and the spoil supplier. When the option is off, the roll is returned
 * unchanged.
 */
package dev.vellelio.core.miner;

import dev.vellelio.core.age.AgeGate;
import dev.vellelio.core.config.ServerConfig;

import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

public final class ExcavatorFilter {

    private ExcavatorFilter() {
    }

    public static ItemStack filter(ItemStack rolled,
                                   Supplier<ItemStack> spoil) {
        if (!ServerConfig.minerIeExcavator()) {
            return rolled;
        }
        return OreRoll.pick(rolled, ExcavatorFilter::locked, spoil);
    }

    /**
     * A stack counts as locked if AgeGate locks its item or, for a block item, its block. Null and
     * empty stacks are never locked.
     */
    public static boolean locked(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        if (AgeGate.isLocked(stack.getItem())) {
            return true;
        }
        return stack.getItem() instanceof BlockItem b && AgeGate.isLocked(b.getBlock());
    }
}
