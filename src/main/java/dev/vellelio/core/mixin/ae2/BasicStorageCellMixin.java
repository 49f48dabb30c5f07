/*
 * Lifts getTotalTypes results of exactly 63 to the configured ae2CellTypes value when that is
 * larger, in line with the constructor change in BasicCellInventoryMixin. Any other type count
 * passes through unchanged, so a cell reporting 10 keeps 10.
 */
package dev.vellelio.core.mixin.ae2;

import appeng.items.storage.BasicStorageCell;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.vellelio.core.config.ServerConfig;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = BasicStorageCell.class, remap = false)
public abstract class BasicStorageCellMixin {

    @ModifyReturnValue(method = "getTotalTypes", at = @At("RETURN"))
    private int vellelio$totalTypes(int types, ItemStack stack) {
        return types == 63 ? Math.max(63, ServerConfig.ae2CellTypes()) : types;
    }
}
