package dev.vellelio.core.shrine;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The heart's state: the prayer, the consecration after an awakening, the energy drawn for the current
 * bucket, and the cached state of its rings. The rules live in {@link ShrineService}.
 */
public final class ShrineHeartBlockEntity extends BlockEntity {
    /** Players praying: player → game time of their last prayer. */
    final Map<UUID, Long> prayers = new HashMap<>();
    int prayerProgress;
    /** Last time each player was answered, so repeated clicks stay quiet. */
    final Map<UUID, Long> interacted = new HashMap<>();
    /** Game time until which the last awakening is consecrated. */
    long awakeningUntil;
    /** The draw slot {@link #drawn} belongs to ({@code tier_<n>} or {@code gathering}). */
    String drawnFor = "";
    /** FE drawn for {@link #drawnFor}. */
    long drawn;

    // Runtime state; not saved.
    /** The rotation each ring stands in; null where it does not stand. */
    final Rotation[] rings = new Rotation[ShrineService.RINGS];
    boolean validationDue = true;
    long nextValidation;

    public ShrineHeartBlockEntity(BlockPos pos, BlockState state) {
        super(ShrineRegistry.SHRINE_HEART_BE.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ShrineHeartBlockEntity be) {
        ShrineService.tick((ServerLevel) level, pos, state, be);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel sl) ShrineService.onHeartLoaded(sl, worldPosition, this);
    }

    /** Something changed around the heart: its rings are checked on the next tick. */
    public void invalidate() {
        validationDue = true;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("prayerProgress", prayerProgress);
        tag.putLong("awakeningUntil", awakeningUntil);
        tag.putString("drawnFor", drawnFor);
        tag.putLong("drawn", drawn);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        prayerProgress = tag.getInt("prayerProgress");
        awakeningUntil = tag.getLong("awakeningUntil");
        drawnFor = tag.getString("drawnFor");
        drawn = tag.getLong("drawn");
        validationDue = true;
    }
}
