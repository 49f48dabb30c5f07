/*
 * Casting a MultiblockBEHelperDummy to this interface lets outside code call its getIMasterHelper
 * method.
 */
package dev.vellelio.core.mixin.ie;

import blusunrize.immersiveengineering.api.multiblocks.blocks.env.IMultiblockBEHelperMaster;
import blusunrize.immersiveengineering.common.blocks.multiblocks.blockimpl.MultiblockBEHelperDummy;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = MultiblockBEHelperDummy.class, remap = false)
public interface MultiblockDummyInvoker {
    /**
     * The wildcard leaves the master helper's type parameter unknown to callers.
     */
    @Invoker("getIMasterHelper")
    IMultiblockBEHelperMaster<?> vellelio$masterHelper();
}
