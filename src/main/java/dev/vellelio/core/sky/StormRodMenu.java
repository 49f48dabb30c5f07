/*
 * Builds the container for a Storm Rod over one item handler: sand slots first, then output slots,
 * then the player's 27 inventory slots and 9 hotbar slots. On the server it is given the block
 * entity's handler and level access. The client constructor uses an empty handler of the same
 * size, which the server's slot sync fills. Shift-clicks move stacks between the rod's slots and
 * the player's slots.
 */
package dev.vellelio.core.sky;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * The Storm Rod's menu: its 16 sand slots (4x4, left), its 16 output slots (4x4, right, take only)
 * and the player's inventory, laid out for {@code StormRodScreen}.
 */
public class StormRodMenu extends AbstractContainerMenu {
    /**
     * Slot indices below ROD_SLOTS belong to the rod (sand, then output); the player's slots start
     * here.
     */
    private static final int ROD_SLOTS = StormRodBlockEntity.INPUTS + StormRodBlockEntity.OUTPUTS;

    private final ContainerLevelAccess access;

    /** The client's menu: slots over an empty copy, filled by the server's sync. */
    public StormRodMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // The buffer is unread. ContainerLevelAccess.NULL makes stillValid pass on the client; the
        // server's menu decides when it closes.
        this(id, inv, new ItemStackHandler(ROD_SLOTS), ContainerLevelAccess.NULL);
    }

    public StormRodMenu(int id, Inventory inv, ItemStackHandler items, ContainerLevelAccess access) {
        super(HarvestRegistry.STORM_ROD_MENU.get(), id);
        this.access = access;
        for (int i = 0; i < StormRodBlockEntity.INPUTS; i++) {
            // A 4x4 grid in 18-pixel cells; for example, sand slot 5 lands at column 1, row 1,
            // which is (26, 36).
            addSlot(new SlotItemHandler(items, i, 8 + (i % 4) * 18, 18 + (i / 4) * 18));
        }
        for (int i = 0; i < StormRodBlockEntity.OUTPUTS; i++) {
            // Output slots map to handler indices from INPUTS upward and refuse all insertion, so
            // players can only take from them.
            addSlot(new SlotItemHandler(items, StormRodBlockEntity.INPUTS + i, 98 + (i % 4) * 18, 18 + (i / 4) * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9 to 35 are the main rows; indices 0 to 8, the hotbar,
                // are added after them.
                addSlot(new Slot(inv, 9 + row * 9 + col, 8 + col * 18, 104 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inv, col, 8 + col * 18, 162));
        }
    }

    /** Shift-click: the rod's slots go to the player; the player's stacks go to the sand slots. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        // Rod stacks go to the player's slots, searched from the end, so the hotbar is filled
        // first. Player stacks go only to the sand slots, never the outputs.
        boolean moved = index < ROD_SLOTS
                ? moveItemStackTo(stack, ROD_SLOTS, slots.size(), true)
                : moveItemStackTo(stack, 0, StormRodBlockEntity.INPUTS, false);
        if (!moved) {
            // Returning EMPTY tells the caller that nothing more can move, which ends its repeat
            // loop.
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // The pre-move copy signals that items moved.
        return before;
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu once the block at the rod's position is no longer a Storm Rod or the
        // player has moved out of reach.
        return stillValid(access, player, HarvestRegistry.STORM_ROD.get());
    }
}
