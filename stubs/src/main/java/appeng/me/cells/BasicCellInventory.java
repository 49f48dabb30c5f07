// Stand-in for AE2's BasicCellInventory: the inventory of a basic cell.
package appeng.me.cells;

import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;
import appeng.items.storage.BasicStorageCell;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

/** A basic cell's inventory; it holds at most 63 item types. */
public class BasicCellInventory implements StorageCell {
    private final ItemStack stack;
    @Nullable
    private final ISaveProvider container;
    private final int maxItemTypes;

    public BasicCellInventory(BasicStorageCell cellType, ItemStack stack, @Nullable ISaveProvider container) {
        this.stack = stack;
        this.container = container;
        this.maxItemTypes = Math.min(cellType.getTotalTypes(stack), 63);
    }

    /** The number of types the cell can hold. */
    public int getTotalItemTypes() {
        return maxItemTypes;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    @Override
    public void persist() {
        if (container != null) container.saveChanges();
    }
}
