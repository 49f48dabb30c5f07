/*
 * Rewrites the value returned by getHealthModifier inside onLivingHurt, so the damage handling
 * there uses TfcTweaks' adjusted modifier.
 */
package dev.vellelio.core.mixin.tfc;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.vellelio.core.compat.tfc.TfcTweaks;

import net.dries007.tfc.ForgeEventHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Passes the health modifier TFC reads in {@code onLivingHurt} through
 * {@link TfcTweaks#healthModifier(float)}.
 */
@Mixin(value = ForgeEventHandler.class, remap = false)
public abstract class TfcDamageMixin {

    /**
     * No ordinal is given, so every getHealthModifier call in the method is replaced.
     */
    @ModifyExpressionValue(method = "onLivingHurt",
            at = @At(value = "INVOKE", target = "Lnet/dries007/tfc/common/player/IPlayerInfo;getHealthModifier()F"))
    private static float vellelio$nutritionFloor(float modifier) {
        // TfcHealthBarMixin makes the same call, keeping the drawn bar in line with damage.
        return TfcTweaks.healthModifier(modifier);
    }
}
