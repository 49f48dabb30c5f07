/*
 * Keeps the one Launch Control position a fuel port is linked to, set by link and cleared by
 * unlink. control() turns that position into the live Control only when its chunk is loaded, a
 * Control is still there and, on the server, it still feeds from this port. Each real change marks
 * the entity dirty, invalidates the capabilities at this position and sends a block update to
 * clients. The position is saved as a packed long under "control", and the update tag reuses the
 * full save so clients receive the link.
 */
package dev.vellelio.core.launch;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A fuel port linked to a Launch Control; the only state it keeps is the
 * linked Control's position.
 */
public final class LaunchPortBlockEntity extends BlockEntity {
    @Nullable
    private BlockPos control;

    public LaunchPortBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) LaunchRegistry.LAUNCH_PORT_BE.get(), pos, state);
    }

    @Nullable
    public BlockPos controlPos() {
        return control;
    }

    /**
     * The linked Control while the answer is legitimate: loaded, still
     * there, and - server-side - still feeding from this port. Everything
     * else is empty.
     */
    public Optional<LaunchControlBlockEntity> control() {
        // The loaded check comes before getBlockEntity, so a Control in an unloaded chunk always
        // yields empty.
        if (control == null || level == null || !level.isLoaded(control)) return Optional.empty();
        // The feeds check runs only server-side; on the client a loaded Control at the stored
        // position is enough.
        if (!(level.getBlockEntity(control) instanceof LaunchControlBlockEntity c)
                || (!level.isClientSide && !c.feeds(worldPosition))) {
            return Optional.empty();
        }
        return Optional.of(c);
    }

    void link(BlockPos to) {
        // Linking to the position already stored does nothing, so there is no save, no
        // invalidation and no packet.
        if (to.equals(control)) return;
        control = to.immutable();
        changed();
    }

    void unlink(BlockPos from) {
        // Clears only when from matches the current link, so an unlink from a Control this port
        // has since left keeps the newer link.
        if (control == null || !control.equals(from)) return;
        control = null;
        changed();
    }

    private void changed() {
        setChanged();
        if (level != null && !level.isClientSide) {
            // Capabilities exposed at this port depend on the link.
            level.invalidateCapabilities(worldPosition);
            // Sync the link to clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(),
                    net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An unlinked port writes no key, and loadAdditional reads a missing key back as null.
        if (control != null) tag.putLong("control", control.asLong());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        control = tag.contains("control") ? BlockPos.of(tag.getLong("control")) : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Uses the full save so that the client's loadAdditional receives the control position.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
