/*
 * Replaces the stacks a list ingredient reports with the subset ShownMembers derives from fullList
 * for the current EMI age view.
 */
package dev.vellelio.core.mixin.emi;

import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.stack.ListEmiIngredient;
import dev.vellelio.core.compat.emi.VellelioEmiPlugin;
import dev.vellelio.core.compat.emi.ShownMembers;
import dev.vellelio.core.immersion.EmiAgeView;

import java.util.List;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Serves the members shown under the current age view, cached until the view changes;
// the result is built locally, then published to the volatile slot.
@Mixin(value = ListEmiIngredient.class, remap = false)
public abstract class ListEmiIngredientMixin {

    @Shadow @Final private List<EmiStack> fullList;

    @Unique private volatile ShownMembers vellelio$shown; 

    @Inject(method = "getEmiStacks", at = @At("HEAD"), cancellable = true)
    private void vellelio$shownMembers(CallbackInfoReturnable<List<EmiStack>> cir) {
        EmiAgeView view = VellelioEmiPlugin.view();
        // Reading the volatile field once into a local keeps the check and the returned stacks
        // tied to the same object, even if another thread replaces the field in between.
        ShownMembers shown = vellelio$shown;
        // Views are compared by identity, so any new view object rebuilds the cache. A null field
        // on the first call builds it too.
        if (shown == null || shown.view() != view) {
            shown = ShownMembers.of(view, this.fullList);
            vellelio$shown = shown;
        }
        cir.setReturnValue(shown.stacks());
    }
}
