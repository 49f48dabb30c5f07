// Stand-in for Immersive Engineering's IMultiblockContext: what a multiblock's logic sees of the world.
package blusunrize.immersiveengineering.api.multiblocks.blocks.env;

import net.minecraft.core.BlockPos;

/** The running context of a formed multiblock. */
public interface IMultiblockContext<State> {
    State getState();

    /** The redstone signal at a position of the multiblock, or the fallback. */
    int getRedstoneInputValue(BlockPos posInMultiblock, int fallback);
}
