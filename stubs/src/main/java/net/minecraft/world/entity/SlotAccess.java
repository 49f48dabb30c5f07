// Stand-in for Minecraft's SlotAccess: a get/set view of one stack slot.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

/** Read and write one slot. */
public interface SlotAccess {
    SlotAccess NULL = new SlotAccess() {
        @Override
        public ItemStack get() {
            return ItemStack.EMPTY;
        }

        @Override
        public boolean set(ItemStack stack) {
            return false;
        }
    };

    ItemStack get();

    boolean set(ItemStack stack);
}
