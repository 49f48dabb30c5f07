package dev.vellelio.core.shrine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * An offering plinth near the heart: it holds one item. A tier's awakening enshrines the offering on
 * it as that tier's relic, which stays until the Gathering lends it out.
 */
public final class OfferingPlinthBlockEntity extends BlockEntity {
    private ItemStack item = ItemStack.EMPTY;
    /** The tier whose relic the item is; -1 for a plain offering. */
    private int relicTier = -1;

    public OfferingPlinthBlockEntity(BlockPos pos, BlockState state) {
        super(ShrineRegistry.OFFERING_PLINTH_BE.get(), pos, state);
    }

    /** The item on the plinth. */
    public ItemStack item() {
        return item;
    }

    /** True while the plinth holds an enshrined relic. */
    public boolean isRelic() {
        return relicTier >= 0 && !item.isEmpty();
    }

    /** Lays one item of the stack on an empty plinth; false when it is taken. */
    boolean place(ItemStack stack) {
        if (!item.isEmpty() || stack.isEmpty()) return false;
        item = stack.split(1);
        setChanged();
        return true;
    }

    /** Takes a plain offering back; a relic stays. */
    ItemStack take() {
        if (isRelic()) return ItemStack.EMPTY;
        return removeItem();
    }

    /** Makes the item on the plinth the relic of {@code tier}. */
    void enshrine(int tier) {
        relicTier = tier;
        setChanged();
    }

    /** Hands the relic out for the Gathering; the plinth is left empty. */
    public ItemStack lend() {
        return removeItem();
    }

    /** Empties the plinth, relic or not. */
    ItemStack removeItem() {
        ItemStack out = item;
        item = ItemStack.EMPTY;
        relicTier = -1;
        setChanged();
        return out;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!item.isEmpty()) tag.put("item", item.save(registries));
        tag.putInt("relicTier", relicTier);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        item = tag.contains("item") ? ItemStack.parseOptional(registries, tag.getCompound("item")) : ItemStack.EMPTY;
        relicTier = tag.contains("relicTier") ? tag.getInt("relicTier") : -1;
    }
}
