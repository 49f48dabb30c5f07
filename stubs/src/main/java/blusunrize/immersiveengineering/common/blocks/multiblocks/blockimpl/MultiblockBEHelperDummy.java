// Stand-in for Immersive Engineering's MultiblockBEHelperDummy: a non-master block's helper (a mixin target of the tree).
package blusunrize.immersiveengineering.common.blocks.multiblocks.blockimpl;

import blusunrize.immersiveengineering.api.multiblocks.blocks.env.IMultiblockBEHelper;
import blusunrize.immersiveengineering.api.multiblocks.blocks.env.IMultiblockBEHelperMaster;
import blusunrize.immersiveengineering.api.multiblocks.blocks.env.IMultiblockContext;

import javax.annotation.Nullable;

/** Forwards to the master's helper. */
public class MultiblockBEHelperDummy<State> implements IMultiblockBEHelper<State> {
    @Nullable
    private final IMultiblockBEHelperMaster<State> master;

    public MultiblockBEHelperDummy(@Nullable IMultiblockBEHelperMaster<State> master) {
        this.master = master;
    }

    @Nullable
    private IMultiblockBEHelperMaster<State> getIMasterHelper() {
        return master;
    }

    @Override
    public State getState() {
        return master == null ? null : master.getState();
    }

    @Override
    public IMultiblockContext<State> getContext() {
        return master == null ? null : master.getContext();
    }
}
