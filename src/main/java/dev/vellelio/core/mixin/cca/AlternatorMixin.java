/*
 * Adjusts the energy rate computed in tick() by the Create addon's alternator block entity, when
 * that class is present. With alternatorFuelOnly off, the rate is used as is. With it on, the rate
 * is passed to FuelShare.scaledRate together with AlternatorFuel's share for this block entity.
 */
package dev.vellelio.core.mixin.cca;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import dev.vellelio.core.balance.FuelShare;
import dev.vellelio.core.compat.create.AlternatorFuel;
import dev.vellelio.core.config.ServerConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "com.mrh0.createaddition.blocks.alternator.AlternatorBlockEntity", remap = false)
public abstract class AlternatorMixin {

    @ModifyExpressionValue(
            method = "tick",
            at = @At(value = "INVOKE",
                    target = "Lcom/mrh0/createaddition/blocks/alternator/AlternatorBlockEntity;getEnergyProductionRate(I)I"))
    private int vellelio$fuelledOnly(int rate) {
        if (!ServerConfig.alternatorFuelOnly()) {
            return rate;
        }
        // The cast through Object is needed because the mixin class is not a KineticBlockEntity at
        // compile time.
        return FuelShare.scaledRate(rate, AlternatorFuel.share((KineticBlockEntity) (Object) this));
    }
}
