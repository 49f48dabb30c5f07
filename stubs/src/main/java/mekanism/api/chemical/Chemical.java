// Stand-in for Mekanism's Chemical: a gas, infusion type, pigment or slurry.
package mekanism.api.chemical;

import mekanism.api.MekanismAPI;

/** A chemical; its id is its key in {@link MekanismAPI#CHEMICAL_REGISTRY}. */
public class Chemical {
    public boolean isEmptyType() {
        return this == MekanismAPI.EMPTY_CHEMICAL;
    }

    @Override
    public String toString() {
        return String.valueOf(MekanismAPI.CHEMICAL_REGISTRY.getKey(this));
    }
}
