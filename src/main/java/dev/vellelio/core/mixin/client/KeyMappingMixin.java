/*
 * Lets other code gate a key binding through GatedKey. While the gated flag is set, the key reads
 * as not held, its queued presses are discarded, and it matches neither keyboard nor mouse input.
 * Clearing the flag brings back the vanilla results at once, because each of the four hooks only
 * ANDs with or replaces the original return value.
 */
package dev.vellelio.core.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.vellelio.core.client.immersion.GatedKey;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(KeyMapping.class)
public abstract class KeyMappingMixin implements GatedKey {

    @Shadow
    private int clickCount;

    /**
     * Per-binding gate state, read by every hook below and written only through vellelio$setGated.
     */
    @Unique private boolean vellelio$gated;

    public boolean vellelio$gated() { return vellelio$gated; }

    public void vellelio$setGated(boolean gated) { vellelio$gated = gated; }

    @ModifyReturnValue(method = "isDown", at = @At("RETURN"))
    private boolean vellelio$isDown(boolean original) {
        return original && !vellelio$gated;
    }

    @ModifyReturnValue(method = "consumeClick", at = @At("RETURN"))
    private boolean vellelio$consumeClick(boolean original) {
        if (!vellelio$gated) {
            return original;
        }
        // Zeroing the pending click count drops presses made while gated, so they are not reported
        // in a burst once the gate is cleared.
        clickCount = 0;
        return false;
    }

    @ModifyReturnValue(method = "matches", at = @At("RETURN"))
    private boolean vellelio$matches(boolean original) {
        return original && !vellelio$gated;
    }

    @ModifyReturnValue(method = "matchesMouse", at = @At("RETURN"))
    private boolean vellelio$matchesMouse(boolean original) {
        return original && !vellelio$gated;
    }
}
