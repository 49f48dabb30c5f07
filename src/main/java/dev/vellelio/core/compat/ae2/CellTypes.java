/*
 * Builds a one-line report on storage cells from a list of item ids, in list order. For each id it
 * appends "missing" when the registry has no such item. Otherwise it appends the total item-type
 * count of the cell inventory AE2 gives for a fresh one-item stack, or "not a basic cell".
 */
package dev.vellelio.core.compat.ae2;

import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.StorageCell;
import appeng.me.cells.BasicCellInventory;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Reports how many item types each given storage-cell item id holds. */
public final class CellTypes {

    // Cell item ids probed by default.
    public static final List<String> PROBES = List.of(
            "ae2:item_storage_cell_1k",
            "ae2:item_storage_cell_256k",
            "ae2:portable_item_cell_16k",
            "megacells:item_storage_cell_1m",
            "ae2:fluid_storage_cell_64k");

    private CellTypes() {}

    /**
     * For example, ["x:none"] with no such item gives "cell types: x:none missing;".
     */
    public static String describe(List<String> ids) {
        StringBuilder out = new StringBuilder("cell types:");
        for (String id : ids) {
            // The registry lookup uses getOptional, so an unknown id produces a report entry
            // instead of an exception.
            Optional<Item> item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id));
            if (item.isEmpty()) {
                out.append(' ').append(id).append(" missing;");
                continue;
            }
            // No save host: the cell inventory is only inspected, never written.
            StorageCell cell = StorageCells.getCellInventory(new ItemStack(item.get()), null);
            out.append(' ').append(id).append(' ')
                    .append(cell instanceof BasicCellInventory b
                            ? String.valueOf(b.getTotalItemTypes())
                            : "not a basic cell")
                    .append(';');
        }
        return out.toString();
    }
}
