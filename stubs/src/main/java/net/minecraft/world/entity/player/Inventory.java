// Stand-in for Minecraft's Inventory: a player's 36 slots, 4 armour slots and offhand slot.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Slots 0-8 are the hotbar, 9-35 the inventory, 36-39 the armour (feet to head) and 40 the offhand,
 * as the game numbers them.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    /** The stack in the selected hotbar slot. */
    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY;
    }

    /** The first empty slot of the 36, or -1. */
    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    private int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) {
            return selected;
        }
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) {
            return SLOT_OFFHAND;
        }
        for (int i = 0; i < items.size(); i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack there, ItemStack stack) {
        return !there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack) && there.isStackable()
                && there.getCount() < Math.min(there.getMaxStackSize(), getMaxStackSize());
    }

    /**
     * Puts a stack into the inventory: onto matching stacks first, then into empty slots. The stack
     * shrinks by what was placed; true if anything was (in creative mode everything counts as placed).
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (stack.isDamaged()) {
            int slot = getFreeSlot();
            if (slot >= 0) {
                // No pop time is set on the placed stack here, nor on a grown one in addResource,
                // unlike Minecraft, which gives such stacks 5 ticks of the pickup animation.
                items.set(slot, stack.copyAndClear());
                return true;
            }
            if (player.getAbilities().instabuild) {
                stack.setCount(0);
                return true;
            }
            return false;
        }
        int before;
        do {
            before = stack.getCount();
            stack.setCount(addResource(stack));
        } while (!stack.isEmpty() && stack.getCount() < before);
        if (stack.getCount() == before && player.getAbilities().instabuild) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    /** Places as much of the stack as one slot takes; returns what is left. */
    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == -1) {
            slot = getFreeSlot();
        }
        if (slot == -1) {
            return stack.getCount();
        }
        ItemStack there = getItem(slot);
        if (there.isEmpty()) {
            there = stack.copyWithCount(0);
            setItem(slot, there);
        }
        int room = Math.min(there.getMaxStackSize(), getMaxStackSize()) - there.getCount();
        int moved = Math.min(stack.getCount(), room);
        if (moved == 0) {
            return stack.getCount();
        }
        there.grow(moved);
        return stack.getCount() - moved;
    }

    /** Adds the stack; what does not fit is dropped at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        // No slot updates are sent to the client here, unlike Minecraft, which sends one for each
        // slot it fills on the server.
        add(stack);
        if (!stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    private NonNullList<ItemStack> compartment(int slot) {
        int i = slot;
        for (NonNullList<ItemStack> c : compartments) {
            if (i < c.size()) {
                return c;
            }
            i -= c.size();
        }
        return null;
    }

    private int indexIn(int slot) {
        int i = slot;
        for (NonNullList<ItemStack> c : compartments) {
            if (i < c.size()) {
                return i;
            }
            i -= c.size();
        }
        return -1;
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public boolean isEmpty() {
        return compartments.stream().allMatch(c -> c.stream().allMatch(ItemStack::isEmpty));
    }

    @Override
    public ItemStack getItem(int slot) {
        NonNullList<ItemStack> c = slot < 0 ? null : compartment(slot);
        return c == null ? ItemStack.EMPTY : c.get(indexIn(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        NonNullList<ItemStack> c = slot < 0 ? null : compartment(slot);
        if (c != null) {
            c.set(indexIn(slot), stack);
        }
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        NonNullList<ItemStack> c = slot < 0 ? null : compartment(slot);
        if (c == null || c.get(indexIn(slot)).isEmpty()) {
            return ItemStack.EMPTY;
        }
        return c.get(indexIn(slot)).split(count);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack out = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return out;
    }

    /**
     * Does nothing here, while Minecraft's Inventory counts each change in a change counter.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return this.player.isAlive() && player.distanceToSqr(this.player) <= 64.0;
    }

    @Override
    public void clearContent() {
        compartments.forEach(List::clear);
    }
}
