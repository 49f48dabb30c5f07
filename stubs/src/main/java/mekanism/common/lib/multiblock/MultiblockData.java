// Stand-in for Mekanism's MultiblockData: the shared state of a formed multiblock.
package mekanism.common.lib.multiblock;

/** A multiblock's data; formed once its structure is complete. */
public class MultiblockData {
    private boolean formed;

    public boolean isFormed() {
        return formed;
    }

    public void setFormed(boolean formed) {
        this.formed = formed;
    }
}
