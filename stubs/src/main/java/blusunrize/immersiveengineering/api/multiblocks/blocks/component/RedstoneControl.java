// Stand-in for Immersive Engineering's RedstoneControl: machines that run with or without a signal.
package blusunrize.immersiveengineering.api.multiblocks.blocks.component;

import blusunrize.immersiveengineering.api.multiblocks.blocks.env.IMultiblockContext;

import net.minecraft.core.BlockPos;

/** The redstone-control component. */
public final class RedstoneControl {
    private RedstoneControl() {
    }

    /** Where the machine reads its signal, and whether a signal enables or disables it. */
    public static class RSState {
        private final BlockPos redstonePos;
        private boolean rsEnablesMachine;

        public RSState(BlockPos redstonePos, boolean rsEnablesMachine) {
            this.redstonePos = redstonePos;
            this.rsEnablesMachine = rsEnablesMachine;
        }

        /** Runs with a signal when a signal enables it, else without one. */
        public boolean isEnabled(IMultiblockContext<?> ctx) {
            boolean signal = ctx.getRedstoneInputValue(redstonePos, 0) > 0;
            return signal == rsEnablesMachine;
        }
    }
}
