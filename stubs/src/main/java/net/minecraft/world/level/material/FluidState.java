// Stand-in for Minecraft's FluidState: the fluid in a block.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** A fluid and its amount (1..8; 0 for no fluid). */
public final class FluidState {
    private final Fluid fluid;
    private final int amount;
    private final boolean falling;

    public FluidState(Fluid fluid, int amount, boolean falling) {
        this.fluid = fluid;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid getType() {
        return fluid;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isFalling() {
        return falling;
    }

    public boolean isEmpty() {
        return fluid.isEmpty();
    }

    public boolean isSource() {
        return !isEmpty() && fluid.isSource(this);
    }

    public boolean is(Fluid other) {
        return fluid == other;
    }

    public boolean is(TagKey<Fluid> tag) {
        return fluid.is(tag);
    }

    /**
     * Compares fluid, amount and falling flag by value; the game's fluid states are shared
     * instances that keep the default identity equality.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof FluidState s && s.fluid == fluid && s.amount == amount && s.falling == falling;
    }

    @Override
    public int hashCode() {
        return (fluid.hashCode() * 31 + amount) * 2 + (falling ? 1 : 0);
    }

    @Override
    public String toString() {
        return fluid + "[amount=" + amount + (falling ? ",falling" : "") + "]";
    }
}
