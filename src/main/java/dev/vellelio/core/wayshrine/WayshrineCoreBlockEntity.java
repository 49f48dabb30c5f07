/*
 * Holds the state of one Wayshrine core and passes each server tick and each server-side load to
 * WayshrineService, which reads and writes the package-private fields directly. Only type,
 * offering and prayer progress go to disk. The validation count and beam values reach clients
 * through getUpdateTag, and loadAdditional reads them back when present, so one method serves both
 * disk loads and client sync. The prayer and message maps live only in memory.
 */
package dev.vellelio.core.wayshrine;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The pillar's state: its type, the offering, the prayer and beam state, and its
 * cached validation. Rites are never copied in here.
 */
public final class WayshrineCoreBlockEntity extends BlockEntity {
    /** Short type id; "" on a bare placed pillar. */
    String type = "";
    /**
     * ItemStack.EMPTY, not null, stands for no offering; both tag writers skip the key then, and
     * loadAdditional restores EMPTY when the key is absent.
     */
    ItemStack offering = ItemStack.EMPTY;
    int prayerProgress;
    /** Active offered prayers: player → game time offered. */
    final Map<UUID, Long> prayers = new HashMap<>();
    /** Last time each player was sent a message. */
    final Map<UUID, Long> lastMessage = new HashMap<>();

    // Runtime state; not written by saveAdditional.
    Rotation rotation;
    /**
     * Starts true, and invalidate and loadAdditional set it again, so a check is requested after
     * any neighbour change or load; neither touches nextValidation.
     */
    boolean validationDue = true;
    long nextValidation;
    /**
     * Starts at -1 and stays so after a disk load, because loadAdditional only overwrites it when
     * the missing key is present.
     */
    int missing = -1;
    int beamColor;
    float beamWidth;
    int radius;

    public WayshrineCoreBlockEntity(BlockPos pos, BlockState state) {
        super(WayshrineRegistry.CORE_BE.get(), pos, state);
    }

    /**
     * Casts to ServerLevel, so this ticker may only be attached on the server; a client level
     * would throw ClassCastException.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, WayshrineCoreBlockEntity be) {
        WayshrineService.tick((ServerLevel) level, pos, state, be);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only server copies are handed to the service; client copies of the core are never
        // registered.
        if (level instanceof ServerLevel sl) WayshrineService.onCoreLoaded(sl, worldPosition, this);
    }

    public String type() { return type; }
    public ItemStack offering() { return offering; }
    public int prayerProgress() { return prayerProgress; }
    /** How many declared multiblock positions do not yet match the world. */
    public int missing() { return missing; }
    public int beamColor() { return beamColor; }
    public float beamWidth() { return beamWidth; }
    public int radius() { return radius; }

    /** A neighbour changed; recheck the multiblock. */
    public void invalidate() {
        validationDue = true;
    }

    /** Mark changed and push the state to the client. */
    void changed() {
        // setChanged marks the chunk for saving; flag 3 on sendBlockUpdated notifies neighbours
        // and clients, whose packet comes from getUpdatePacket and getUpdateTag. The update is
        // skipped on the client and before a level is set.
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("type", type);
        if (!offering.isEmpty()) tag.put("offering", offering.save(registries));
        tag.putInt("prayerProgress", prayerProgress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // getString yields "" for an absent key, which is the bare-pillar type.
        type = tag.getString("type");
        offering = tag.contains("offering")
                ? ItemStack.parseOptional(registries, tag.getCompound("offering")) : ItemStack.EMPTY;
        prayerProgress = tag.getInt("prayerProgress");
        // These four keys are written only by getUpdateTag, so they arrive on client sync and are
        // absent on disk loads, where the current values are kept.
        if (tag.contains("missing")) missing = tag.getInt("missing");
        if (tag.contains("beam")) beamColor = tag.getInt("beam");
        if (tag.contains("beamWidth")) beamWidth = tag.getFloat("beamWidth");
        if (tag.contains("radius")) radius = tag.getInt("radius");
        // Every load, disk or sync, asks for a fresh multiblock check.
        validationDue = true;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("type", type);
        if (!offering.isEmpty()) tag.put("offering", offering.save(registries));
        tag.putInt("missing", missing);
        tag.putInt("beam", beamColor);
        tag.putFloat("beamWidth", beamWidth);
        tag.putInt("radius", radius);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) fills the packet from getUpdateTag, so client updates carry exactly that
        // tag's fields.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
