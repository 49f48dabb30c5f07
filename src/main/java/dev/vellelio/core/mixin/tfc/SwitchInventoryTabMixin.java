/*
 * Checks each tab switch request on the server at the start of handle, before TFC acts on it. A
 * refused switch is logged at debug level and dropped.
 */
package dev.vellelio.core.mixin.tfc;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.compat.tfc.TfcTabs;

import net.dries007.tfc.network.SwitchInventoryTabPacket;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Refuses a TFC inventory tab switch that {@link TfcTabs} does not allow for the player. */
@Mixin(value = SwitchInventoryTabPacket.class, remap = false)
public abstract class SwitchInventoryTabMixin {

    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void vellelio$gateByAge(ServerPlayer player, CallbackInfo ci) {
        // With no player there is nothing to check, so the packet is handled as usual.
        if (player == null) {
            return;
        }
        // The cast through Object lets the mixin reach the packet's own tab() accessor.
        SwitchInventoryTabPacket self = (SwitchInventoryTabPacket) (Object) this;
        if (!TfcTabs.allowed(player, self.tab())) {
            VellelioCore.LOGGER.debug("TFC tab {} refused for {}: its Age is not open",
                    self.tab(), player.getGameProfile().getName());
            // Cancelling at the head skips the whole handler, so no tab switch happens.
            ci.cancel();
        }
    }
}
