// Stand-in for Mekanism's IEnergyContainer: one store of Joules.
package mekanism.api.energy;

/** Energy in Joules. */
public interface IEnergyContainer {
    long getEnergy();

    void setEnergy(long energy);

    long getMaxEnergy();
}
