package dev.vellelio.core.mixin.tfc;

import dev.vellelio.core.compat.tfc.TfcTweaks;

import net.dries007.tfc.common.player.PlayerInfo;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps TFC thirst full while thirst is disabled.
 *
 * <p>Every value passed to {@code setThirst} is pinned to the maximum, and each {@code tick}
 * refills the field if it has dropped below the maximum by other means.
 */
@Mixin(value = PlayerInfo.class, remap = false)
public abstract class PlayerInfoMixin {

    @Shadow
    private float thirst;

    @Shadow
    public abstract void setThirst(float value);

    /**
     * The argument is changed before setThirst uses it. Every caller, the refill below included,
     * stores the maximum while thirst is disabled.
     */
    @ModifyVariable(method = "setThirst", at = @At("HEAD"), argsOnly = true)
    private float vellelio$pinThirst(float value) {
        return TfcTweaks.thirstDisabled() ? TfcTweaks.maxThirst() : value;
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void vellelio$refillThirst(Player player, CallbackInfo ci) {
        // Writes straight to the field bypass setThirst, so the next tick catches them. The
        // comparison is checked before the config lookup.
        if (thirst < TfcTweaks.maxThirst() && TfcTweaks.thirstDisabled()) {
            setThirst(TfcTweaks.maxThirst());
        }
    }
}
