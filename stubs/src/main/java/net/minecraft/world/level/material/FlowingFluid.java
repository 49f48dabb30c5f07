// Stand-in for Minecraft's FlowingFluid: a liquid with a source and a flowing form.
package net.minecraft.world.level.material;

/** A liquid that has a source fluid and a flowing fluid. */
public abstract class FlowingFluid extends Fluid {
    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    /** The source state. */
    public FluidState getSource(boolean falling) {
        return new FluidState(getSource(), 8, falling);
    }

    /** A flowing state of the level (1..8). */
    public FluidState getFlowing(int level, boolean falling) {
        return new FluidState(getFlowing(), level, falling);
    }

    @Override
    public boolean isSame(Fluid other) {
        return other == getSource() || other == getFlowing();
    }
}
