package dev.vellelio.core.mixin.ps;

import com.enviouse.progressivestages.common.api.StageId;
import com.enviouse.progressivestages.common.network.NetworkHandler;

import dev.vellelio.core.compat.progressivestages.StageSyncCoalescer;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands each ProgressiveStages stage sync to {@link StageSyncCoalescer}; a send it defers is
 * cancelled here.
 *
 * <p>{@code require = 0}: if the method is not found, every send goes out as before.
 */
@Mixin(value = NetworkHandler.class, remap = false)
public abstract class StageSyncCoalesceMixin {

    @Inject(method = "sendStageSync", at = @At("HEAD"), cancellable = true, require = 0)
    private static void vellelio$coalesce(ServerPlayer player, Set<StageId> stages, CallbackInfo ci) {
        // true cancels this send. false lets it go out unchanged, with the same stages set.
        if (StageSyncCoalescer.defer(player, stages)) {
            ci.cancel();
        }
    }
}
