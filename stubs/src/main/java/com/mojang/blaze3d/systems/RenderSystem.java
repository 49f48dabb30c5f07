// Stand-in for Mojang's RenderSystem: the render state, here kept without a GPU.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

import org.jetbrains.annotations.Nullable;

/** Global render state. */
public final class RenderSystem {
    @Nullable
    private static ShaderInstance shader;

    private RenderSystem() {
    }

    /** Sets the shader for the following immediate draws. */
    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }
}
