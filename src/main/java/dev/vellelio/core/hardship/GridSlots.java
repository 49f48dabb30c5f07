package dev.vellelio.core.hardship;

import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Slot types for a 2x2 crafting grid that refuse use while the owner's grid is
 * locked.
 * <ul>
 *   <li>{@link Input} — a grid position: inactive and refusing placement while
 *   locked.</li>
 *   <li>{@link Result} — the result slot: inactive and refusing pickup while
 *   locked.</li>
 * </ul>
 */
public final class GridSlots {

    private GridSlots() {}

    /**
     * Swaps the first five slots for the locking variants when they are exactly this
     * menu's result slot followed by four slots of its grid. Indices and positions
     * are kept. Mutates {@code slots} in place; otherwise leaves it untouched.
     */
    public static void replaceGrid(List<Slot> slots, Player owner, CraftingContainer grid, Container result) {
        // Any other layout returns without touching the list, for example a menu whose slot 0
        // belongs to another container.
        if (slots.size() < 5 || slots.get(0).container != result) return;
        for (int i = 1; i <= 4; i++) {
            if (slots.get(i).container != grid) return;
        }
        // Keep the absolute indices so the menu's slot numbering stays the same.
        Slot r = slots.get(0);
        Result rs = new Result(owner, grid, result, r.getContainerSlot(), r.x, r.y);
        // Set by hand because these slots replace entries directly and never pass through the
        // menu's addSlot, which assigns the index.
        rs.index = 0;
        slots.set(0, rs);
        for (int i = 1; i <= 4; i++) {
            Slot g = slots.get(i);
            Input in = new Input(owner, grid, g.getContainerSlot(), g.x, g.y);
            in.index = i;
            slots.set(i, in);
        }
    }

    public static final class Input extends Slot {

        private final Player owner;

        public Input(Player owner, Container grid, int slot, int x, int y) {
            super(grid, slot, x, y);
            this.owner = owner;
        }

        @Override
        public boolean isActive() {
            // The lock is checked first. An inactive slot is hidden and takes no clicks.
            return !GridLockService.locked(owner) && super.isActive();
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // No placing while locked.
            return !GridLockService.locked(owner) && super.mayPlace(stack);
        }
    }

    public static final class Result extends ResultSlot {

        private final Player owner;

        public Result(Player owner, CraftingContainer grid, Container result, int slot, int x, int y) {
            super(owner, grid, result, slot, x, y);
            this.owner = owner;
        }

        @Override
        public boolean isActive() {
            // The lock follows the grid's owner, not whichever player is clicking.
            return !GridLockService.locked(owner) && super.isActive();
        }

        @Override
        public boolean mayPickup(Player player) {
            // No taking the result while locked.
            return !GridLockService.locked(owner) && super.mayPickup(player);
        }
    }
}
