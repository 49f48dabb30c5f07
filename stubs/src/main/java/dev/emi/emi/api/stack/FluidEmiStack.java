// Stand-in for EMI's FluidEmiStack.
package dev.emi.emi.api.stack;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

/** A fluid at an amount in millibuckets. */
public class FluidEmiStack extends EmiStack {
    private final Fluid fluid;
    private final DataComponentPatch components;

    public FluidEmiStack(Fluid fluid, DataComponentPatch components, long amount) {
        this.fluid = fluid;
        this.components = components;
        this.amount = amount;
    }

    @Override
    public Object getKey() {
        return fluid;
    }

    @Override
    public ResourceLocation getId() {
        return BuiltInRegistries.FLUID.getKey(fluid);
    }

    @Override
    public DataComponentPatch getComponentChanges() {
        return components;
    }

    @Override
    public EmiStack copy() {
        return new FluidEmiStack(fluid, components, amount);
    }
}
