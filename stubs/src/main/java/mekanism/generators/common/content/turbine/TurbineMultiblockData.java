// Stand-in for Mekanism Generators' TurbineMultiblockData: an industrial turbine's state.
package mekanism.generators.common.content.turbine;

import mekanism.api.chemical.IChemicalTank;
import mekanism.api.energy.IEnergyContainer;
import mekanism.common.capabilities.chemical.BasicChemicalTank;
import mekanism.common.capabilities.energy.BasicEnergyContainer;
import mekanism.common.lib.multiblock.MultiblockData;

/** A turbine's parts and readings (no simulation here). */
public class TurbineMultiblockData extends MultiblockData {
    public final IChemicalTank chemicalTank = new BasicChemicalTank(64_000);
    public final IEnergyContainer energyContainer = new BasicEnergyContainer(16_000_000);
    public int blades;
    public int coils;
    public int vents;
    public int lowerVolume;
    public long lastSteamInput;
    public long clientFlow;
    private int dispersers;

    public int getDispersers() {
        return dispersers;
    }

    public long getSteamCapacity() {
        return chemicalTank.getCapacity();
    }

    public long getEnergyCapacity() {
        return energyContainer.getMaxEnergy();
    }

    /**
     * Always 0 here, unlike Mekanism, which computes it from the turbine's parts; getMaxFlowRate
     * below is fixed at 0 too.
     */
    public long getMaxProduction() {
        return 0;
    }

    public long getMaxFlowRate() {
        return 0;
    }
}
