// Stand-in for NeoForge's IFluidHandler: tanks that fluid can be filled into and drained from.
package net.neoforged.neoforge.fluids.capability;

import net.neoforged.neoforge.fluids.FluidStack;

/** Fluid tanks. */
public interface IFluidHandler {
    /** Whether a transfer happens or is only worked out. */
    enum FluidAction {
        EXECUTE, SIMULATE;

        public boolean execute() {
            return this == EXECUTE;
        }

        public boolean simulate() {
            return this == SIMULATE;
        }
    }

    int getTanks();

    /** The fluid in a tank; callers must not change it. */
    FluidStack getFluidInTank(int tank);

    int getTankCapacity(int tank);

    boolean isFluidValid(int tank, FluidStack stack);

    /** Fills in up to the resource; returns the mB (that would be) filled. */
    int fill(FluidStack resource, FluidAction action);

    /** Drains the resource's fluid, up to its amount; returns what was (or would be) drained. */
    FluidStack drain(FluidStack resource, FluidAction action);

    /** Drains up to {@code maxDrain} mB of whatever is held. */
    FluidStack drain(int maxDrain, FluidAction action);
}
