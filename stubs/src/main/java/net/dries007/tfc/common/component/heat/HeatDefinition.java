// Stand-in for TFC's HeatDefinition: an item's heat capacity and working temperatures.
package net.dries007.tfc.common.component.heat;

/** Heat data of an item. */
public record HeatDefinition(float heatCapacity, float forgingTemperature, float weldingTemperature) {
}
