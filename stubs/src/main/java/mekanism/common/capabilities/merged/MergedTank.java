// Stand-in for Mekanism's MergedTank: one tank that holds a fluid or a chemical.
package mekanism.common.capabilities.merged;

import mekanism.api.chemical.IChemicalTank;
import mekanism.api.fluid.IExtendedFluidTank;

/** A fluid side and a chemical side. */
public class MergedTank {
    private final IExtendedFluidTank fluidTank;
    private final IChemicalTank chemicalTank;

    public MergedTank(IExtendedFluidTank fluidTank, IChemicalTank chemicalTank) {
        this.fluidTank = fluidTank;
        this.chemicalTank = chemicalTank;
    }

    public IExtendedFluidTank getFluidTank() {
        return fluidTank;
    }

    public IChemicalTank getChemicalTank() {
        return chemicalTank;
    }
}
