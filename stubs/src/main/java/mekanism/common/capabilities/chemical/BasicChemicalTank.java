// Stand-in for Mekanism's BasicChemicalTank.
package mekanism.common.capabilities.chemical;

import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalTank;

/** A chemical tank of a fixed capacity. */
public class BasicChemicalTank implements IChemicalTank {
    private final long capacity;
    private ChemicalStack stack = ChemicalStack.EMPTY;

    public BasicChemicalTank(long capacity) {
        this.capacity = capacity;
    }

    @Override
    public ChemicalStack getStack() {
        return stack;
    }

    @Override
    public void setStack(ChemicalStack stack) {
        this.stack = stack.isEmpty() ? ChemicalStack.EMPTY : stack;
    }

    @Override
    public long getCapacity() {
        return capacity;
    }
}
