// Stand-in for Minecraft's Fluid: a registered kind of fluid.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** A kind of fluid. */
public abstract class Fluid {
    private FluidState defaultFluidState;

    protected Fluid() {
    }

    /** The fluid's usual state (a full source for flowing fluids). */
    public FluidState defaultFluidState() {
        if (defaultFluidState == null) {
            defaultFluidState = new FluidState(this, isEmpty() ? 0 : 8, false);
        }
        return defaultFluidState;
    }

    /** The bucket that holds this fluid; air when none. */
    public Item getBucket() {
        return Items.AIR;
    }

    public boolean isSource(FluidState state) {
        return state.getAmount() == 8 && !state.isFalling();
    }

    public int getAmount(FluidState state) {
        return state.getAmount();
    }

    /** Whether the two are the same fluid (source and flowing of one liquid count as the same). */
    public boolean isSame(Fluid other) {
        return other == this;
    }

    /** Whether this is the empty fluid. */
    protected boolean isEmpty() {
        return false;
    }

    public boolean is(TagKey<Fluid> tag) {
        return builtInRegistryHolder().is(tag);
    }

    public Holder<Fluid> builtInRegistryHolder() {
        return BuiltInRegistries.FLUID.wrapAsHolder(this);
    }

    @Override
    public String toString() {
        return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}";
    }
}
