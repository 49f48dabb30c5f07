// Stand-in for AE2's StorageCell: a storage cell's inventory.
package appeng.api.storage.cells;

/** A cell inventory. */
public interface StorageCell {
    /** Persists changes through the save provider. */
    void persist();
}
