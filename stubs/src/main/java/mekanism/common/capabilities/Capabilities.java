// Stand-in for Mekanism's Capabilities.
package mekanism.common.capabilities;

import mekanism.api.chemical.IChemicalHandler;
import mekanism.api.energy.IStrictEnergyHandler;

import net.minecraft.resources.ResourceLocation;

/** Mekanism's capabilities. */
public final class Capabilities {
    /** Strict energy (Joules). */
    public static final MultiTypeCapability<IStrictEnergyHandler> STRICT_ENERGY = new MultiTypeCapability<>(
            ResourceLocation.fromNamespaceAndPath("mekanism", "strict_energy_handler"), IStrictEnergyHandler.class);
    /** Chemicals. */
    public static final MultiTypeCapability<IChemicalHandler> CHEMICAL = new MultiTypeCapability<>(
            ResourceLocation.fromNamespaceAndPath("mekanism", "chemical_handler"), IChemicalHandler.class);

    private Capabilities() {
    }
}
