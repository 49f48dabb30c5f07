/*
 * Ties EMI's inventory recipe handler to the client-side grid lock by answering supportsRecipe
 * before its own code runs.
 */
package dev.vellelio.core.mixin.emi;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.handler.InventoryRecipeHandler;
import dev.vellelio.core.client.immersion.GridLockClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// no recipe is supported by the inventory handler while the crafting grid is locked
@Mixin(value = InventoryRecipeHandler.class, remap = false)
public abstract class InventoryRecipeHandlerMixin {

    /**
     * Cancelling with false skips the handler's own check. When unlocked, the method runs
     * unchanged, and require = 0 lets loading go on if the method is missing.
     */
    @Inject(method = "supportsRecipe", at = @At("HEAD"), cancellable = true, require = 0)
    private void vellelio$gridLocked(EmiRecipe recipe, CallbackInfoReturnable<Boolean> cir) {
        if (GridLockClient.locked()) {
            cir.setReturnValue(false);
        }
    }
}
