package dev.vellelio.core.crown;

import dev.vellelio.core.config.ServerConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Holds one lens and its swing state; the block state mirrors the lens and whether it is
 * fully inserted.
 */
public final class LensMountBlockEntity extends BlockEntity {

    private ItemStack lens = ItemStack.EMPTY;
    private boolean powered;
    private int swing;
    /** Swing duration in ticks; sent to clients so they swing at the server's configured pace. */
    private int max = ServerConfig.crownSwingTicks();
    /** Forced swing target that overrides the powered state; null when not forced. */
    @Nullable
    private Boolean forced;

    public LensMountBlockEntity(BlockPos pos, BlockState state) {
        super(CrownRegistry.LENS_MOUNT_BE.get(), pos, state);
    }

    public ItemStack lens() {
        return lens;
    }

    public int lensIndex() {
        return lens.getItem() instanceof LensItem lensItem ? lensItem.index() : -1;
    }

    /** Swing target right now: forced value or wired push state. */
    public boolean target() {
        return forced != null ? forced : powered;
    }

    public int swing() {
        return swing;
    }

    public int swingMax() {
        return max;
    }

    public boolean fullyIn() {
        return lensIndex() >= 0 && CrownRules.fullyIn(swing, max);
    }

    public void setLens(ItemStack stack) {
        // The mount always holds exactly one item, whatever the size of the given stack.
        lens = stack.copyWithCount(1);
        changed(true);
    }

    /** Removes and returns the lens. */
    public ItemStack takeLens() {
        ItemStack out = lens;
        lens = ItemStack.EMPTY;
        changed(true);
        return out;
    }

    /** Removes and returns the lens without any update, for block removal. */
    public ItemStack drainForRemoval() {
        ItemStack out = lens;
        lens = ItemStack.EMPTY;
        return out;
    }

    /** Wired push state. */
    public void setPowered(boolean value) {
        // Repeated signals with the same value cause no update.
        if (value == powered) return;
        powered = value;
        changed(false);
    }

    public void setForced(@Nullable Boolean value) {
        forced = value;
        changed(false);
    }

    /** Moves swing toward the target; on the server the block state is updated only when insertion changes. */
    void tick() {
        if (level == null) return;
        // On the server the duration is re-read every tick, so config changes take effect live.
        // Clients keep the synced value.
        if (!level.isClientSide) max = ServerConfig.crownSwingTicks();
        boolean wasIn = CrownRules.fullyIn(swing, max);
        int next = CrownRules.swing(swing, target(), max);
        // A settled swing leaves the entity untouched.
        if (next == swing) return;
        swing = next;
        // Clients only animate; the server alone marks the entity dirty and writes block state.
        if (level.isClientSide) return;
        setChanged();
        boolean inside = CrownRules.fullyIn(swing, max);
        // Block state is rewritten only when the swing crosses the fully-in boundary, not on every
        // tick of the swing.
        if (inside != wasIn) updateState();
    }

    /** Marks the entity dirty and, on the server, updates the block state or sends a block update to clients. */
    private void changed(boolean lensChanged) {
        setChanged();
        if (level == null || level.isClientSide) return;
        // A lens change rewrites the block state. Push or forced changes only resend the entity
        // data to clients.
        if (lensChanged) updateState();
        else level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    private void updateState() {
        BlockState state = getBlockState();
        // Guards against the block having been replaced by one without the lens property.
        if (!state.hasProperty(LensMountBlock.LENS)) return;
        int idx = lensIndex();
        // 9 marks an empty mount
        BlockState next = state
                .setValue(LensMountBlock.LENS, idx < 0 ? 9 : idx)
                .setValue(LensMountBlock.IN, CrownRules.fullyIn(swing, max));
        // Block states are canonical, so reference comparison works. An unchanged state still gets
        // a client update so new entity data reaches clients.
        if (next != state) level.setBlock(worldPosition, next, Block.UPDATE_ALL);
        else level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
    }

    // ---- save format ----

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty lens is not written, and loading treats an absent key as empty.
        if (!lens.isEmpty()) tag.put("lens", lens.save(registries));
        tag.putBoolean("powered", powered);
        // max and forced are not written here, so a reload from disk leaves forced null and max at
        // the config default.
        tag.putInt("swing", swing);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        lens = tag.contains("lens") ? ItemStack.parseOptional(registries, tag.getCompound("lens")) : ItemStack.EMPTY;
        powered = tag.getBoolean("powered");
        swing = tag.getInt("swing");
        // An absent max keeps the current value. A present one is kept at least 1.
        if (tag.contains("max")) max = Math.max(1, tag.getInt("max"));
        forced = tag.contains("forced") ? tag.getBoolean("forced") : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client copy adds max and forced on top of the saved data.
        CompoundTag tag = saveWithoutMetadata(registries);
        tag.putInt("max", this.max);
        if (this.forced != null) tag.putBoolean("forced", this.forced);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the getUpdateTag contents, including max and forced.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
