package dev.vellelio.core.mixin.tfc;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.vellelio.core.compat.tfc.TfcTweaks;

import net.dries007.tfc.client.IngameOverlays;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Applies the same health-modifier adjustment as {@code TfcDamageMixin} to the value TFC's
 * health bar is drawn from.
 */
@Mixin(value = IngameOverlays.class, remap = false)
public abstract class TfcHealthBarMixin {

    /**
     * This must match the adjustment in TfcDamageMixin, or the drawn bar will disagree with the
     * modifier damage handling uses.
     */
    @ModifyExpressionValue(method = "renderHealthBar",
            at = @At(value = "INVOKE", target = "Lnet/dries007/tfc/common/player/IPlayerInfo;getHealthModifier()F"))
    private static float vellelio$nutritionFloor(float modifier) {
        return TfcTweaks.healthModifier(modifier);
    }
}
