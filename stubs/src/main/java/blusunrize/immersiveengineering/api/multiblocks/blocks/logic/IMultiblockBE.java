// Stand-in for Immersive Engineering's IMultiblockBE: a block entity of a formed multiblock.
package blusunrize.immersiveengineering.api.multiblocks.blocks.logic;

import blusunrize.immersiveengineering.api.multiblocks.blocks.env.IMultiblockBEHelper;

/** A multiblock block entity. */
public interface IMultiblockBE<State> {
    IMultiblockBEHelper<State> getHelper();
}
