// Stand-in for Immersive Engineering's IMultiblockBEHelper: a multiblock block entity's link to its logic.
package blusunrize.immersiveengineering.api.multiblocks.blocks.env;

/** The helper of one block of a formed multiblock. */
public interface IMultiblockBEHelper<State> {
    /** The multiblock's state (held by the master). */
    State getState();

    IMultiblockContext<State> getContext();
}
