// Stand-in for Modonomicon's StateMatcher: what a multiblock cell accepts, and what it shows.
package com.klikli_dev.modonomicon.api.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** A cell's matcher. */
public interface StateMatcher {
    /** The matcher type, e.g. {@code modonomicon:block}. */
    ResourceLocation getType();

    /** The state shown in previews at the tick. */
    BlockState getDisplayedState(long ticks);

    /** True when the cell counts toward the multiblock's block total (cells that accept anything do not). */
    boolean countsTowardsTotalBlocks();

    /** Tests a world state (already rotated back by the multiblock's rotation). */
    TriPredicate<BlockGetter, BlockPos, BlockState> getStatePredicate();
}
