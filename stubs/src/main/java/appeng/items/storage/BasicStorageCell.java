// Stand-in for AE2's BasicStorageCell: a storage cell item of a size and a number of types.
package appeng.items.storage;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A cell item; AE2's cells take 63 types. */
public class BasicStorageCell extends Item {
    private final int kilobytes;
    private final int totalTypes;

    public BasicStorageCell(Properties properties, int kilobytes, int totalTypes) {
        super(properties);
        this.kilobytes = kilobytes;
        this.totalTypes = totalTypes;
    }

    public int getBytes(ItemStack stack) {
        return kilobytes * 1024;
    }

    public int getTotalTypes(ItemStack stack) {
        return totalTypes;
    }
}
