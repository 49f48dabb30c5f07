/*
 * Stores a starfall core's cooling deadline and site id, and keeps the block's HOT property in
 * line with that deadline. setCooling records both values, marks the entity changed and pushes an
 * update to clients. Each core then calls check on its own staggered tick. check asks
 * StarfallRules.cold whether the current game time has passed the deadline, and rewrites the block
 * state only when HOT differs. Both values are saved to disk, but the client update tag carries
 * only the deadline.
 */
package dev.vellelio.core.sky;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Carries the core's cooling deadline, an absolute game tick, and its site id.
 * The deadline is synced to clients via the update tag; the server polls it and
 * switches the block's HOT state to match.
 */
public final class StarfallCoreBlockEntity extends BlockEntity {
    /** Ticks between cool-off checks; positions are staggered so cores don't all check at once. */
    public static final int CHECK_TICKS = 100;

    /**
     * Stays 0 until setCooling or loadAdditional sets it.
     */
    private long coolsAt;
    private long siteId;

    public StarfallCoreBlockEntity(BlockPos pos, BlockState state) {
        // The block entity type must already be registered when a core is placed or loaded.
        super(SkyRegistry.STARFALL_CORE_BE.get(), pos, state);
    }

    public long coolsAt() {
        return coolsAt;
    }

    public long siteId() {
        return siteId;
    }

    /**
     * Once the entity is in a level, the update makes the server send getUpdatePacket to clients
     * watching the chunk. Before that, the values are only stored.
     */
    public void setCooling(long siteId, long coolsAt) {
        this.siteId = siteId;
        this.coolsAt = coolsAt;
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    static void serverTick(Level level, BlockPos pos, BlockState state, StarfallCoreBlockEntity be) {
        // Each core checks once every 100 ticks, on the tick where game time plus its packed
        // position is a multiple of 100. Cores at different positions therefore usually check on
        // different ticks.
        if ((level.getGameTime() + pos.asLong()) % CHECK_TICKS != 0) return;
        be.check();
    }

    public void check() {
        // check can also be called directly, so it returns early if the entity is not yet in a
        // level.
        if (level == null) return;
        BlockState s = getBlockState();
        boolean hot = !StarfallRules.cold(level.getGameTime(), coolsAt);
        // Writing only when HOT changes avoids a block update every check. UPDATE_CLIENTS notifies
        // clients without triggering neighbour updates.
        if (s.getValue(StarfallCoreBlock.HOT) != hot) {
            level.setBlock(worldPosition, s.setValue(StarfallCoreBlock.HOT, hot), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Missing keys load as 0 through getLong.
        tag.putLong("coolsAt", coolsAt);
        tag.putLong("site", siteId);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        coolsAt = tag.getLong("coolsAt");
        siteId = tag.getLong("site");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only the deadline goes to clients; the site id stays on the server.
        CompoundTag t = super.getUpdateTag(registries);
        t.putLong("coolsAt", coolsAt);
        return t;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so clients receive the coolsAt value.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
