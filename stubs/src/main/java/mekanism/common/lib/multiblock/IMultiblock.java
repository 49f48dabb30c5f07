// Stand-in for Mekanism's IMultiblock: a block entity that is part of a multiblock.
package mekanism.common.lib.multiblock;

/** A part that knows its multiblock's data. */
public interface IMultiblock<T extends MultiblockData> {
    T getMultiblock();
}
