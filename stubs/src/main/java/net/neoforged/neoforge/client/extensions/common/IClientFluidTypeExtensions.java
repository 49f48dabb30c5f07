// Stand-in for NeoForge's IClientFluidTypeExtensions: how a fluid type looks on the client.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidType;

import org.jetbrains.annotations.Nullable;

/** Client look of a fluid type: its textures. */
public interface IClientFluidTypeExtensions {
    /** The look of a fluid type nobody registered one for. */
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {
    };

    /** The look registered for a fluid type through {@link RegisterClientExtensionsEvent}, or {@link #DEFAULT}. */
    static IClientFluidTypeExtensions of(FluidType type) {
        return RegisterClientExtensionsEvent.FLUID_TYPES.getOrDefault(type, DEFAULT);
    }

    /** The texture of the still fluid. */
    @Nullable
    default ResourceLocation getStillTexture() {
        return null;
    }

    /** The texture of the flowing fluid. */
    @Nullable
    default ResourceLocation getFlowingTexture() {
        return null;
    }
}
