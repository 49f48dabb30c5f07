/*
 * Wraps two calls inside TFC's onModifyItemStackComponents hook: HeatCapability.getDefinition and
 * FoodCapability.getDefinition. Each original lookup becomes a supplier handed to
 * LookupGuard.lookup, and whatever lookup returns is what the hook then uses.
 */
package dev.vellelio.core.mixin.tfc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.vellelio.core.compat.tfc.LookupGuard;

import net.dries007.tfc.common.component.ItemStackHooks;
import net.dries007.tfc.common.component.food.FoodDefinition;
import net.dries007.tfc.common.component.heat.HeatDefinition;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes the heat and food definition lookups in TFC's {@code onModifyItemStackComponents}
 * through {@link LookupGuard}.
 */
@Mixin(value = ItemStackHooks.class, remap = false)
public abstract class ItemStackHooksMixin {

    /**
     * No ordinal is given, so every HeatCapability.getDefinition call within the method is
     * wrapped.
     */
    @WrapOperation(method = "onModifyItemStackComponents",
            at = @At(value = "INVOKE",
                    target = "Lnet/dries007/tfc/common/component/heat/HeatCapability;"
                            + "getDefinition(Lnet/minecraft/world/item/ItemStack;)Lnet/dries007/tfc/common/component/heat/HeatDefinition;"))
    private static HeatDefinition vellelio$heatOnce(ItemStack stack, Operation<HeatDefinition> original) {
        // The supplier captures the stack, and original.call runs TFC's lookup only if and when
        // LookupGuard invokes it.
        return LookupGuard.lookup(() -> original.call(stack));
    }

    /**
     * Same wrapping for the food definition, again matching every call in the method.
     */
    @WrapOperation(method = "onModifyItemStackComponents",
            at = @At(value = "INVOKE",
                    target = "Lnet/dries007/tfc/common/component/food/FoodCapability;"
                            + "getDefinition(Lnet/minecraft/world/item/ItemStack;)Lnet/dries007/tfc/common/component/food/FoodDefinition;"))
    private static FoodDefinition vellelio$foodOnce(ItemStack stack, Operation<FoodDefinition> original) {
        return LookupGuard.lookup(() -> original.call(stack));
    }
}
