/*
 * Mixin invoker interface that exposes Display's non-public setters for transformation,
 * interpolation duration and delay, billboard constraints, brightness override and view range.
 * Code casts a Display entity to this interface to call them.
 */
package dev.vellelio.core.mixin;

import com.mojang.math.Transformation;

import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Display.class)
public interface DisplayAccessor {

    /**
     * The vellelio$ prefix keeps these generated methods apart from other members added to
     * Display.
     */
    @Invoker("setTransformation")
    void vellelio$setTransformation(Transformation transformation);

    @Invoker("setTransformationInterpolationDuration")
    void vellelio$setInterpolationDuration(int duration);

    @Invoker("setTransformationInterpolationDelay")
    void vellelio$setInterpolationDelay(int delay);

    @Invoker("setBillboardConstraints")
    void vellelio$setBillboard(Display.BillboardConstraints constraints);

    @Invoker("setBrightnessOverride")
    void vellelio$setBrightness(Brightness brightness);

    @Invoker("setViewRange")
    void vellelio$setViewRange(float range);
}
