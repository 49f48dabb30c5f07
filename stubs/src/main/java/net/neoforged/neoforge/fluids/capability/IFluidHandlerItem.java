// Stand-in for NeoForge's IFluidHandlerItem: the fluid handler of an item container (a bucket...).
package net.neoforged.neoforge.fluids.capability;

import net.minecraft.world.item.ItemStack;

/** A fluid handler that may change the item it belongs to; {@link #getContainer} is the result. */
public interface IFluidHandlerItem extends IFluidHandler {
    /** The container after the transfers so far (a filled bucket becomes an empty one...). */
    ItemStack getContainer();
}
