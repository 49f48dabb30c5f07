// Stand-in for Immersive Engineering's IMultiblockBEHelperMaster: the master block's helper.
package blusunrize.immersiveengineering.api.multiblocks.blocks.env;

/** The master's helper; it runs the logic's ticks. */
public interface IMultiblockBEHelperMaster<State> extends IMultiblockBEHelper<State> {
    void tickServer();
}
