package dev.vellelio.core.mixin.ie;

import blusunrize.immersiveengineering.api.excavator.MineralMix;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.vellelio.core.miner.ExcavatorFilter;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/** The excavator's ore passes {@link ExcavatorFilter}: an ore of a locked Age is dug as a spoil. */
@Mixin(value = MineralMix.class, remap = false)
public abstract class MineralMixMixin {

    @Shadow
    public abstract ItemStack getRandomSpoil(RandomSource rand);

    @ModifyReturnValue(method = "getRandomOre", at = @At("RETURN"))
    private ItemStack vellelio$lockedOreSpoils(ItemStack ore, RandomSource rand) {
        return ExcavatorFilter.filter(ore, () -> getRandomSpoil(rand));
    }
}
