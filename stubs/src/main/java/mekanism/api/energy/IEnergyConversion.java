// Stand-in for Mekanism's IEnergyConversion: one energy unit against Joules.
package mekanism.api.energy;

/** Converts between a unit and Joules. */
public interface IEnergyConversion {
    /** Units to Joules. */
    long convertFrom(long units);

    /** Joules to units. */
    long convertTo(long joules);
}
