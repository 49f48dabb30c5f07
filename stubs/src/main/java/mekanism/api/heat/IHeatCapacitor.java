// Stand-in for Mekanism's IHeatCapacitor: a body with a temperature.
package mekanism.api.heat;

/** Heat store. */
public interface IHeatCapacitor {
    /** Kelvin. */
    double getTemperature();
}
