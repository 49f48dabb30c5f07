// Stand-in for Mekanism's BasicHeatCapacitor.
package mekanism.common.capabilities.heat;

import mekanism.api.heat.IHeatCapacitor;

/** A capacitor holding a temperature (room temperature at start). */
public class BasicHeatCapacitor implements IHeatCapacitor {
    private double temperature = 300;

    @Override
    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }
}
