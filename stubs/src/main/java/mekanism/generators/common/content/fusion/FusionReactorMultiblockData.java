// Stand-in for Mekanism Generators' FusionReactorMultiblockData: a fusion reactor's state.
package mekanism.generators.common.content.fusion;

import mekanism.api.chemical.IChemicalTank;
import mekanism.api.energy.IEnergyContainer;
import mekanism.common.capabilities.chemical.BasicChemicalTank;
import mekanism.common.capabilities.energy.BasicEnergyContainer;
import mekanism.common.capabilities.fluid.BasicFluidTank;
import mekanism.common.lib.multiblock.MultiblockData;

/** A fusion reactor's tanks and settings (no simulation here). */
public class FusionReactorMultiblockData extends MultiblockData {
    public final IChemicalTank deuteriumTank = new BasicChemicalTank(1_000);
    public final IChemicalTank tritiumTank = new BasicChemicalTank(1_000);
    public final IChemicalTank fuelTank = new BasicChemicalTank(1_000);
    public final IChemicalTank steamTank = new BasicChemicalTank(1_000_000);
    public final BasicFluidTank waterTank = new BasicFluidTank(1_000_000);
    public final IEnergyContainer energyContainer = new BasicEnergyContainer(1_000_000_000L);
    private int injectionRate = 2;
    private double plasmaTemp;
    private double lastPlasmaTemp;
    private double caseTemp;
    private boolean burning;

    public void setInjectionRate(int rate) {
        this.injectionRate = rate;
    }

    public int getInjectionRate() {
        return injectionRate;
    }

    public void setPlasmaTemp(double temp) {
        this.plasmaTemp = temp;
    }

    public double getPlasmaTemp() {
        return plasmaTemp;
    }

    public void setLastPlasmaTemp(double temp) {
        this.lastPlasmaTemp = temp;
    }

    /**
     * Nothing sets the case temperature here, so this is always 0; Mekanism reads it from the
     * reactor's heat capacitor.
     */
    public double getCaseTemp() {
        return caseTemp;
    }

    public void setBurning(boolean burning) {
        this.burning = burning;
    }

    public boolean isBurning() {
        return burning;
    }

    /** J/t generated passively; none without a simulation. */
    public long getPassiveGeneration(boolean active, boolean current) {
        return 0;
    }

    /** mB/t of steam made; none without a simulation. */
    public long getSteamPerTick(boolean current) {
        return 0;
    }
}
