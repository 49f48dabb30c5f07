/*
 * Raises the literal 63 in BasicCellInventory's constructor to the configured ae2CellTypes value,
 * but only when that value is larger. For example, a setting of 100 yields 100, while a setting of
 * 40 keeps 63.
 */
package dev.vellelio.core.mixin.ae2;

import appeng.me.cells.BasicCellInventory;

import dev.vellelio.core.config.ServerConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = BasicCellInventory.class, remap = false)
public abstract class BasicCellInventoryMixin {

    @ModifyConstant(method = "<init>", constant = @Constant(intValue = 63))
    private int vellelio$cellTypeCap(int original) {
        return Math.max(original, ServerConfig.ae2CellTypes());
    }
}
