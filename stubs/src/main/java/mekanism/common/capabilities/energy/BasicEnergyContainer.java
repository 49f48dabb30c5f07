// Stand-in for Mekanism's BasicEnergyContainer.
package mekanism.common.capabilities.energy;

import mekanism.api.energy.IEnergyContainer;

/** Joules up to a maximum. */
public class BasicEnergyContainer implements IEnergyContainer {
    private final long max;
    private long energy;

    public BasicEnergyContainer(long max) {
        this.max = max;
    }

    @Override
    public long getEnergy() {
        return energy;
    }

    @Override
    public void setEnergy(long energy) {
        this.energy = Math.max(0, Math.min(max, energy));
    }

    @Override
    public long getMaxEnergy() {
        return max;
    }
}
