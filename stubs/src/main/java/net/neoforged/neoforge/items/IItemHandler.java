// Stand-in for NeoForge's IItemHandler: an inventory of slots that items can be put into and taken from.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/** Slots of item stacks. */
public interface IItemHandler {
    int getSlots();

    /** The stack in a slot; callers must not change it. */
    ItemStack getStackInSlot(int slot);

    /** Puts a stack into a slot; returns what did not fit (the same stack when nothing did). */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /** Takes up to {@code amount} items out of a slot; returns what was (or would be) taken. */
    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}
