/*
 * Holds a Sky Anchor's held-tier bitmask, the only value saved to disk, plus display fields that
 * AnchorService.refresh re-derives and syncs to clients. On the server, serverTick calls refresh
 * once a second on a tick offset by position, and onLoad records the tiers in the saved mirror.
 * getUpdateTag sends every field, and loadAdditional reads back whichever keys are present.
 */
package dev.vellelio.core.anchor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The anchor's held tiers plus its derived display state, synced to clients.
 * Mutation goes through {@link AnchorService}; {@link #serverTick} only re-derives.
 */
public final class SkyAnchorBlockEntity extends BlockEntity {

    /**
     * Bitmask of held shards: bit n set means tier n is held, matching the 1 << tier arithmetic in
     * AnchorService.
     */
    int tiers;
    AnchorRules.Status status = AnchorRules.Status.BEFORE_AGE;
    int activeMask;
    List<String> blessings = List.of();
    int beamColor;
    int radius;

    public SkyAnchorBlockEntity(BlockPos pos, BlockState state) {
        super(AnchorRegistry.SKY_ANCHOR_BE.get(), pos, state);
    }

    /** Re-derives once a second, staggered by position. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, SkyAnchorBlockEntity be) {
        // floorMod keeps the offset in 0..19 even when asLong() is negative; asLong() = -3 gives
        // 17, so this anchor refreshes on game ticks where time % 20 == 17, spreading anchors
        // across the second.
        if (level.getGameTime() % 20 == Math.floorMod(pos.asLong(), 20)) {
            AnchorService.refresh((ServerLevel) level, pos, be);
        }
    }

    /** Registers the anchor in the mirror; re-derivation is left to the tick. */
    @Override
    public void onLoad() {
        super.onLoad();
        // Only the server instance touches the mirror.
        if (level instanceof ServerLevel sl) AnchorService.onLoaded(sl, worldPosition, this);
    }

    public int tiers() {
        return tiers;
    }

    public AnchorRules.Status status() {
        return status;
    }

    public int activeMask() {
        return activeMask;
    }

    public List<String> blessings() {
        return blessings;
    }

    public int beamColor() {
        return beamColor;
    }

    public int radius() {
        return radius;
    }

    void setTiers(int t) {
        tiers = t;
        changed();
    }

    void changed() {
        setChanged();
        // setChanged marks the chunk for saving; on the server, sendBlockUpdated has clients sent
        // getUpdatePacket, which carries getUpdateTag's fields.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only tiers is saved; the display fields are rebuilt by refresh after load.
        tag.putInt("tiers", tiers);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        tiers = tag.getInt("tiers");
        // Disk saves carry only tiers, so these keys come from update tags; when a key is absent
        // the field keeps its current value.
        if (tag.contains("status")) {
            AnchorRules.Status[] all = AnchorRules.Status.values();
            // Clamps the ordinal into range, so 99 maps to the last status and -1 to the first.
            status = all[Math.max(0, Math.min(all.length - 1, tag.getInt("status")))];
        }
        if (tag.contains("active")) activeMask = tag.getInt("active");
        if (tag.contains("blessings")) {
            List<String> names = new ArrayList<>();
            ListTag list = tag.getList("blessings", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) names.add(list.getString(i));
            // Stored as an immutable list, which refresh compares with equals against freshly
            // derived names.
            blessings = List.copyOf(names);
        }
        if (tag.contains("beam")) beamColor = tag.getInt("beam");
        if (tag.contains("radius")) radius = tag.getInt("radius");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("tiers", tiers);
        tag.putInt("status", status.ordinal());
        tag.putInt("active", activeMask);
        ListTag list = new ListTag();
        blessings.forEach(n -> list.add(StringTag.valueOf(n)));
        tag.put("blessings", list);
        tag.putInt("beam", beamColor);
        tag.putInt("radius", radius);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
