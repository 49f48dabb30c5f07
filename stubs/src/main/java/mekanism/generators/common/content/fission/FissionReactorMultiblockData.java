// Stand-in for Mekanism Generators' FissionReactorMultiblockData: a fission reactor's state.
package mekanism.generators.common.content.fission;

import mekanism.api.chemical.IChemicalTank;
import mekanism.common.capabilities.chemical.BasicChemicalTank;
import mekanism.common.capabilities.fluid.BasicFluidTank;
import mekanism.common.capabilities.heat.BasicHeatCapacitor;
import mekanism.common.capabilities.merged.MergedTank;
import mekanism.common.lib.multiblock.MultiblockData;

/** A fission reactor's tanks, settings and last readings (no simulation here). */
public class FissionReactorMultiblockData extends MultiblockData {
    public final IChemicalTank fuelTank = new BasicChemicalTank(8_000);
    public final MergedTank coolantTank = new MergedTank(new BasicFluidTank(100_000), new BasicChemicalTank(100_000));
    public final IChemicalTank heatedCoolantTank = new BasicChemicalTank(1_000_000);
    public final IChemicalTank wasteTank = new BasicChemicalTank(8_000);
    public final BasicHeatCapacitor heatCapacitor = new BasicHeatCapacitor();
    public double rateLimit = 0.1;
    public double lastBurnRate;
    public long lastBoilRate;
    public double reactorDamage;
    private boolean active;
    private long fuelAssemblies = 1;

    public void setRateLimit(double rate) {
        this.rateLimit = Math.max(0, Math.min(getMaxBurnRate(), rate));
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** mB/t: one per fuel assembly. */
    public long getMaxBurnRate() {
        return fuelAssemblies;
    }

    /**
     * Fixed at 1.0 in this stub, whereas Mekanism derives boil efficiency from the reactor's
     * structure.
     */
    public double getBoilEfficiency() {
        return 1.0;
    }
}
