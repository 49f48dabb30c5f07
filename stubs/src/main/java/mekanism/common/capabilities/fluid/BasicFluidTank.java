// Stand-in for Mekanism's BasicFluidTank.
package mekanism.common.capabilities.fluid;

import mekanism.api.fluid.IExtendedFluidTank;

/** A fluid tank counting its amount only. */
public class BasicFluidTank implements IExtendedFluidTank {
    private final int capacity;
    private int amount;

    public BasicFluidTank(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public int getFluidAmount() {
        return amount;
    }

    public void setFluidAmount(int amount) {
        this.amount = Math.max(0, Math.min(capacity, amount));
    }

    @Override
    public int getCapacity() {
        return capacity;
    }
}
