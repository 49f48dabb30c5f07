/*
 * Suppresses the client announcement ticker of an optional library by cancelling
 * checkedAnnouncementTicker at its head, so none of its body runs for any player.
 */
package dev.vellelio.core.mixin.corgilib;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "corgitaco.corgilib.client.AnnouncementInfoClientTicker", remap = false)
public abstract class AnnouncementTickerMixin {

    @Inject(method = "checkedAnnouncementTicker", at = @At("HEAD"), cancellable = true, require = 0)
    private static void vellelio$noAnnouncements(Player player, CallbackInfo ci) {
        ci.cancel();
    }
}
