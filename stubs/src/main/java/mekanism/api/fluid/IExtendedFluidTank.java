// Stand-in for Mekanism's IExtendedFluidTank: one fluid tank.
package mekanism.api.fluid;

/** A fluid tank; amounts in millibuckets. */
public interface IExtendedFluidTank {
    int getFluidAmount();

    int getCapacity();
}
