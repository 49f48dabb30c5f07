// Stand-in for AE2's StorageCells: finds the inventory of a cell item.
package appeng.api.storage;

import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;
import appeng.items.storage.BasicStorageCell;
import appeng.me.cells.BasicCellInventory;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

/** Cell handlers. */
public final class StorageCells {
    private StorageCells() {
    }

    /** The cell inventory of the stack, or null when it is no cell. */
    @Nullable
    public static StorageCell getCellInventory(ItemStack stack, @Nullable ISaveProvider host) {
        return stack.getItem() instanceof BasicStorageCell cell ? new BasicCellInventory(cell, stack, host) : null;
    }
}
