/*
 * Holds the cradle's client-facing launch state: the serving control, phase, phase start time,
 * probe stack and trench direction. The server sets all five through setFx, which sends a block
 * update when the level is on the server. The update packet carries getUpdateTag's compound, and
 * loadAdditional reads it back and on the client forwards the values to
 * LaunchFxPayload.clientUpdate. The tag encodings are paired: the phase ordinal and a trench value
 * of -1 for none must match between writing and reading.
 */
package dev.vellelio.core.launch;

import dev.vellelio.core.net.LaunchFxPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Nothing but what the client renderer needs: where the mission runs and what phase it is in. */
public final class ProbeCradleBlockEntity extends BlockEntity {
    @Nullable
    private BlockPos control;
    private LaunchRules.Phase phase = LaunchRules.Phase.IDLE;
    private long phaseStart;
    private ItemStack probe = ItemStack.EMPTY;
    @Nullable
    private Direction trench;

    public ProbeCradleBlockEntity(BlockPos pos, BlockState state) {
        // Raw cast of the registered block entity type into the super constructor.
        super((BlockEntityType) LaunchRegistry.PROBE_CRADLE_BE.get(), pos, state);
    }

    /** The control this cradle serves, if any. */
    @Nullable
    public BlockPos control() {
        return control;
    }

    public LaunchRules.Phase phase() {
        return phase;
    }

    public long phaseStart() {
        return phaseStart;
    }

    public ItemStack probe() {
        return probe;
    }

    @Nullable
    public Direction trench() {
        return trench;
    }

    public void setFx(@Nullable BlockPos control, LaunchRules.Phase phase, long phaseStart,
                      ItemStack probe, @Nullable Direction trench) {
        // Stores immutable and copied values so later changes by the caller do not leak in.
        this.control = control == null ? null : control.immutable();
        this.phase = phase;
        this.phaseStart = phaseStart;
        this.probe = probe.copy();
        this.trench = trench;
        // Client updates are sent only from the server side. UPDATE_CLIENTS triggers
        // getUpdatePacket for tracking players.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Control is written as a packed long and omitted when null. An empty probe is omitted and
        // read back as EMPTY.
        if (control != null) tag.putLong("control", control.asLong());
        tag.putInt("phase", phase.ordinal());
        tag.putLong("start", phaseStart);
        if (!probe.isEmpty()) tag.put("probe", probe.save(registries));
        tag.putInt("trench", trench == null ? -1 : trench.get3DDataValue());
        return tag;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (!tag.contains("phase")) return; // no fx data: keep the current values
        control = tag.contains("control") ? BlockPos.of(tag.getLong("control")) : null;
        phase = LaunchRules.Phase.byOrdinal(tag.getInt("phase"));
        phaseStart = tag.getLong("start");
        probe = tag.contains("probe") ? ItemStack.parseOptional(registries, tag.getCompound("probe")) : ItemStack.EMPTY;
        int dir = tag.getInt("trench");
        // Only values 0 to 5 are valid directions, so the -1 written for no trench reads back as
        // null.
        trench = dir >= 0 && dir < 6 ? Direction.from3DDataValue(dir) : null;
        // Only the client hands the decoded values on to the effects code.
        if (level != null && level.isClientSide) {
            LaunchFxPayload.clientUpdate(worldPosition, phase, phaseStart, probe, trench);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
