/*
 * Injects at the head of MekanismEmi's static addWorkstations. For the activating category only,
 * it registers one extra workstation before Mekanism's own list is processed.
 */
package dev.vellelio.core.mixin.mekemi;

import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;

import java.util.List;

import mekanism.client.recipe_viewer.emi.MekanismEmi;
import mekanism.client.recipe_viewer.type.RecipeViewerRecipeType;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the fusion neutron activator, looked up by item id when it is registered, as an EMI
 * workstation for Mekanism's activating recipe category.
 */
@Mixin(value = MekanismEmi.class, remap = false)
public abstract class MekanismEmiMixin {

    /**
     * This namespace belongs to a separate mod, so the item may be absent from the registry at
     * runtime.
     */
    @Unique
    private static final ResourceLocation FUSION_ACTIVATOR =
            ResourceLocation.fromNamespaceAndPath("mekanismneutronactivator", "fusion_neutron_activator");

    /**
     * Without cancellable, the original method always continues after this runs.
     */
    @Inject(method = "addWorkstations", at = @At("HEAD"))
    private static void vellelio$fusionActivator(EmiRegistry registry, EmiRecipeCategory category,
                                                 List<ItemLike> workstations, CallbackInfo ci) {
        // addWorkstations is called once per category, so comparing ids keeps the extra
        // workstation on the activating category only.
        if (!RecipeViewerRecipeType.ACTIVATING.id().equals(category.getId())) {
            return;
        }
        // getOptional yields empty when no item has this id, so nothing is added then.
        BuiltInRegistries.ITEM.getOptional(FUSION_ACTIVATOR)
                .ifPresent(item -> registry.addWorkstation(category, EmiStack.of(item)));
    }
}
