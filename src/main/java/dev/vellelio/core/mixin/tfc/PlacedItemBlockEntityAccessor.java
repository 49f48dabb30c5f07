/*
 * Casting a PlacedItemBlockEntity to this interface lets other code run that entity's updateBlock.
 */
package dev.vellelio.core.mixin.tfc;

import net.dries007.tfc.common.blockentities.PlacedItemBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes {@code PlacedItemBlockEntity}'s {@code updateBlock}. */
@Mixin(value = PlacedItemBlockEntity.class, remap = false)
public interface PlacedItemBlockEntityAccessor {

    /**
     * With remap off, this name must match the target method exactly.
     */
    @Invoker("updateBlock")
    void vellelio$updateBlock();
}
