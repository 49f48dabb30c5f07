package dev.vellelio.core.compat.tfc;

import dev.vellelio.core.mixin.tfc.PlacedItemBlockEntityAccessor;

import net.dries007.tfc.common.blockentities.PlacedItemBlockEntity;
import net.dries007.tfc.common.blockentities.TFCBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import org.jetbrains.annotations.Nullable;

/** Access to TFC's placed-item pile block entity. */
public final class TfcPiles {

    private TfcPiles() {}

    /**
     * The pile's stored inventory, or null when the block entity at that position is no TFC placed-item pile.
     */
    @Nullable
    public static IItemHandlerModifiable pile(Level level, BlockPos pos) {
        // The type check leaves out block entities that share the PlacedItemBlockEntity class but
        // are registered under another type.
        if (level.getBlockEntity(pos) instanceof PlacedItemBlockEntity pile && pile.getType() == TFCBlockEntities.PLACED_ITEM.get()) {
            return pile.getInventory();
        }
        return null;
    }

    /** Whether the pile hook works against the running TFC: block, entity and accessor all there. */
    public static boolean hooked() {
        // All three must hold. The last check confirms the accessor mixin reached
        // PlacedItemBlockEntity, because update casts to it.
        return BuiltInRegistries.BLOCK.containsKey(ResourceLocation.parse("tfc:placed_item"))
                && TFCBlockEntities.PLACED_ITEM.get() != null
                && PlacedItemBlockEntityAccessor.class.isAssignableFrom(PlacedItemBlockEntity.class);
    }

    /**
     * Refreshes the pile standing at {@code pos} through TFC's {@code updateBlock}; does nothing when there is
     * no pile.
     */
    public static void update(Level level, BlockPos pos) {
        // Unlike pile, this checks only the class, so any PlacedItemBlockEntity is refreshed
        // whatever its registered type.
        if (level.getBlockEntity(pos) instanceof PlacedItemBlockEntity pile) {
            ((PlacedItemBlockEntityAccessor) pile).vellelio$updateBlock();
        }
    }
}
