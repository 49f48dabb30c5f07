package dev.vellelio.core.mixin.psemi;

import dev.vellelio.core.client.immersion.EmiReloadGate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips ProgressiveStages' EMI reload while {@link EmiReloadGate} holds it back.
 *
 * <p>The plugin is targeted by name and {@code require = 0}, so the mixin does not fail when
 * that class or method is absent.
 */
@Mixin(targets = "com.enviouse.progressivestages.client.emi.ProgressiveStagesEMIPlugin",
        remap = false)
public abstract class EmiReloadHoldMixin {

    /**
     * ()V matches only the no-argument method. A cancelled reload is skipped here, not queued.
     */
    @Inject(method = "triggerEmiReload()V", at = @At("HEAD"), cancellable = true, require = 0)
    private static void vellelio$holdBack(CallbackInfo ci) {
        if (EmiReloadGate.holdBack()) {
            ci.cancel();
        }
    }
}
