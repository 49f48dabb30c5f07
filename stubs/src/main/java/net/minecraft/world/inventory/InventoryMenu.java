// Stand-in for Minecraft's InventoryMenu: the player's own menu with its 2x2 crafting grid.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Slot 0 is the result, 1-4 the grid, 5-8 the armour, 9-44 the inventory, 45 the offhand. */
public class InventoryMenu extends AbstractContainerMenu {
    /** The block texture atlas. */
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);
    private final ResultContainer resultSlots = new ResultContainer();
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        addSlot(new ResultSlot(inventory.player, craftSlots, resultSlots, 0, 154, 28));
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) {
                addSlot(new Slot(craftSlots, col + row * 2, 98 + col * 18, 18 + row * 18));
            }
        }
        for (int i = 0; i < 4; i++) {
            // These are plain slots that accept any item, unlike Minecraft's armour slots, which
            // take only what is worn in that slot.
            addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        }
        CraftingMenu.addPlayerSlots(this, inventory, 8, 84);
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public void slotsChanged(Container container) {
        CraftingMenu.slotChangedCraftingGrid(this, owner.level(), owner, craftSlots, resultSlots);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    /** Shift-click: the result and grid go to the inventory; the inventory and hotbar swap. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        boolean moved;
        if (index < 9) {
            moved = moveItemStackTo(stack, 9, 45, index == 0);
            if (moved && index == 0) {
                slot.onTake(player, before);
            }
        } else if (index < 36) {
            // Minecraft first sends armour to its empty armour slot and offhand items to an empty
            // offhand; this stub only swaps inventory and hotbar.
            moved = moveItemStackTo(stack, 36, 45, false);
        } else if (index < 45) {
            moved = moveItemStackTo(stack, 9, 36, false);
        } else {
            moved = moveItemStackTo(stack, 9, 45, false);
        }
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return before;
    }
}
