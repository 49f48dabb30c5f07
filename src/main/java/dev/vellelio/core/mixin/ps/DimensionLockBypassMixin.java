package dev.vellelio.core.mixin.ps;

import com.enviouse.progressivestages.server.enforcement.DimensionEnforcer;

import dev.vellelio.core.origin.OriginAccess;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets a player past ProgressiveStages' dimension lock while {@link OriginAccess} reports a
 * forced visit to that dimension. {@code require = 0}: if the method is not found, the bypass
 * is simply not applied.
 */
@Mixin(value = DimensionEnforcer.class, remap = false)
public abstract class DimensionLockBypassMixin {

    /**
     * The full descriptor pins the three-argument overload. With require = 0, a changed signature
     * means the bypass quietly stops applying.
     */
    @Inject(method = "isDimensionLockedForPlayer(Lnet/minecraft/server/level/ServerPlayer;"
                    + "Lnet/minecraft/resources/ResourceLocation;Ljava/lang/String;)Z",
            at = @At("HEAD"), cancellable = true, require = 0)
    private static void vellelio$forcedVisit(ServerPlayer player, ResourceLocation dimension,
                                             String action, CallbackInfoReturnable<Boolean> cir) {
        if (OriginAccess.forcedVisit(player, dimension)) {
            // false reports the dimension as not locked and skips the original check. Without a
            // forced visit, the original method decides.
            cir.setReturnValue(false);
        }
    }
}
