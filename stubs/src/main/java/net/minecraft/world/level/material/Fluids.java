// Stand-in for Minecraft's Fluids: the vanilla fluids.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Vanilla fluids, registered when the class loads (the block bootstrap touches it). */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid() {
        @Override
        protected boolean isEmpty() {
            return true;
        }
    });
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new Liquid(true));
    public static final FlowingFluid WATER = register("water", new Liquid(false));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new Liquid(true));
    public static final FlowingFluid LAVA = register("lava", new Liquid(false));

    private Fluids() {
    }

    private static <T extends Fluid> T register(String id, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(id), fluid);
    }

    /** Water or lava, source or flowing. */
    private static final class Liquid extends FlowingFluid {
        private final boolean flowing;

        Liquid(boolean flowing) {
            this.flowing = flowing;
        }

        /**
         * Water and lava share this one class and are told apart only by identity, whereas the
         * game gives them separate fluid classes with their own behaviour.
         */
        private boolean water() {
            return this == WATER || this == FLOWING_WATER;
        }

        @Override
        public Fluid getFlowing() {
            return water() ? FLOWING_WATER : FLOWING_LAVA;
        }

        @Override
        public Fluid getSource() {
            return water() ? WATER : LAVA;
        }

        @Override
        public FluidState defaultFluidState() {
            return flowing ? getFlowing(7, false) : super.defaultFluidState();
        }
    }
}
