// Stand-in for AE2's ISaveProvider: whoever saves a cell's contents.
package appeng.api.storage.cells;

/** Saves a changed cell. */
public interface ISaveProvider {
    void saveChanges();
}
