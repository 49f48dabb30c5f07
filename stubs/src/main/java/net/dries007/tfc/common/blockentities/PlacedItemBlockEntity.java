// Stand-in for TFC's PlacedItemBlockEntity: up to four items laid on the ground.
package net.dries007.tfc.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;

/** A placed-item pile: four slots; the block goes when all are empty. */
public class PlacedItemBlockEntity extends BlockEntity {
    protected final ItemStackHandler inventory = new ItemStackHandler(4);

    public PlacedItemBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Reads the pile's items: "inventory", as the item handler writes them. */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        inventory.deserializeNBT(registries, tag.getCompound("inventory"));
    }

    public IItemHandlerModifiable getInventory() {
        return inventory;
    }

    /** Removes the block when the pile is empty, else marks it changed. */
    protected void updateBlock() {
        boolean empty = true;
        for (int i = 0; i < inventory.getSlots(); i++) {
            if (!inventory.getStackInSlot(i).isEmpty()) empty = false;
        }
        if (empty && getLevel() != null) {
            getLevel().removeBlock(getBlockPos(), false);
        } else {
            setChanged();
        }
    }
}
