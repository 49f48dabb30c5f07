// Stand-in for Minecraft's SignalGetter: redstone power read from blocks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/** Reads redstone power. */
public interface SignalGetter extends BlockGetter {
    /** The strong power the block at {@code pos} sends out on the side facing away from {@code direction}. */
    default int getDirectSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getDirectSignal(this, pos, direction);
    }

    /** The strongest strong power reaching the block from any side. */
    default int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) {
            best = Math.max(best, getDirectSignal(pos.relative(d), d));
            if (best >= 15) {
                return 15;
            }
        }
        return best;
    }

    /** The power the block at {@code pos} sends out (a conductor passes on the strong power it receives). */
    default int getSignal(BlockPos pos, Direction direction) {
        BlockState state = getBlockState(pos);
        int signal = state.getSignal(this, pos, direction);
        return state.isRedstoneConductor(this, pos) ? Math.max(signal, getDirectSignalTo(pos)) : signal;
    }

    /** The strongest power reaching the block from any side. */
    default int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) {
            best = Math.max(best, getSignal(pos.relative(d), d));
            if (best >= 15) {
                return 15;
            }
        }
        return best;
    }

    /** Whether the block at {@code pos} is powered from the side {@code direction} points to. */
    default boolean hasSignal(BlockPos pos, Direction direction) {
        return getSignal(pos, direction) > 0;
    }

    /** Whether any neighbour powers the block. */
    default boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) {
            if (getSignal(pos.relative(d), d) > 0) {
                return true;
            }
        }
        return false;
    }
}
