package dev.vellelio.core.compat.ie;

import blusunrize.immersiveengineering.api.multiblocks.blocks.env.IMultiblockBEHelper;
import blusunrize.immersiveengineering.api.multiblocks.blocks.env.IMultiblockBEHelperMaster;
import blusunrize.immersiveengineering.api.multiblocks.blocks.logic.IMultiblockBE;

import dev.vellelio.core.mixin.ie.MultiblockDummyInvoker;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Drives an IE multiblock's server tick from outside.
 *
 */
public final class IeMultiblockTicks {

    private IeMultiblockTicks() {}

    /**
     * Ticks the structure's master helper, reached directly or through a dummy
     * element.
     *
     * @return whether a master helper was found and ticked
     */
    public static boolean tick(Level level, BlockEntity be) {
        // Anything that is no IE multiblock block entity returns false untouched.
        if (be instanceof IMultiblockBE<?> mb) {
            IMultiblockBEHelper<?> helper = mb.getHelper();
            // A master helper is used as is, and a dummy's helper is asked for its master through
            // the invoker. Any other helper, or a null from the invoker, ticks nothing.
            IMultiblockBEHelperMaster<?> master = helper instanceof IMultiblockBEHelperMaster<?> m
                    ? m
                    : helper instanceof MultiblockDummyInvoker d ? d.vellelio$masterHelper() : null;
            if (master == null) {
                return false;
            }
            // Every element of one structure leads to the same master. Calling this for each
            // element ticks the structure that many times.
            master.tickServer();
            return true;
        }
        return false;
    }
}
