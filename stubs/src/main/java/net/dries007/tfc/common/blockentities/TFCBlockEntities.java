// Stand-in for TFC's TFCBlockEntities: the block entity types the tree names.
package net.dries007.tfc.common.blockentities;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** TFC's block entity types, looked up by id (null when TFC's are not registered). */
public final class TFCBlockEntities {
    public static final Supplier<BlockEntityType<?>> PLACED_ITEM =
            () -> BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("tfc", "placed_item"));

    private TFCBlockEntities() {
    }
}
