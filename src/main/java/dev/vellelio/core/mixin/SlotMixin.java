/*
 * Makes both Slot.isActive and Slot.mayPlace return false for any slot that InventoryRowsService
 * reports as locked. All other slots keep their own behaviour unchanged.
 */
package dev.vellelio.core.mixin;

import dev.vellelio.core.hardship.InventoryRowsService;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// the locked rows of hardship.inventoryRows: their slots are hidden and take nothing
@Mixin(Slot.class)
public abstract class SlotMixin {

    /**
     * One handler serves both methods because each returns a boolean, and it runs before either
     * method's own body.
     */
    @Inject(method = {"isActive", "mayPlace"}, at = @At("HEAD"), cancellable = true)
    private void vellelio$lockedRow(CallbackInfoReturnable<Boolean> cir) {
        if (InventoryRowsService.lockedSlot((Slot) (Object) this)) {
            // Setting the return value cancels the original method; when the slot is not locked,
            // the original runs as usual.
            cir.setReturnValue(false);
        }
    }
}
