package dev.vellelio.core.machine;

import dev.vellelio.core.config.ServerConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * Gives the block entity in front of the facing side extra ticks, paid for with buffered FE.
 * Requires rotation on one of the other five sides and, if configured, a source draw; both are
 * provided through {@link CatalystHooks}.
 */
public final class ArcaneCatalystBlockEntity extends BlockEntity {
    /**
     * Buffer cap in FE. receiveEnergy never lets energy go above it.
     */
    public static final int CAPACITY = 400000;

    /** Status shown to players: the first failing condition, or QUICKENING. */
    public enum Status {
        NO_MACHINE("no_machine"), NO_ROTATION("no_rotation"),
        NO_SOURCE("no_source"), NO_POWER("no_power"), QUICKENING("quickening");
        private final String key;
        Status(String key) { this.key = key; }
        /** Lang key is {@code vellelio.catalyst.&lt;key&gt;}. */
        public String key() { return key; }
        /**
         * Status is persisted by ordinal, so reordering the constants changes loaded statuses.
         * Unknown ordinals fall back to NO_MACHINE.
         */
        public static Status byOrdinal(int o) {
            Status[] all = values();
            return o >= 0 && o < all.length ? all[o] : NO_MACHINE;
        }
    }

    private int energy;
    /** Whether the last rotation/source check passed; not persisted. */
    private boolean charged;
    /** Fractional extra-ticking accumulator so extraTicks=0.15 → one extra tick every ~6.7 real ticks. */
    private double accumulated;
    /** Last measured per-tick surcharge (FE), used to predict the next tick's cost; -1 until the
     *  first measurement, in which case the flat fee is used. */
    private long lastSurcharge = -1L;
    private Status status = Status.NO_MACHINE;
    private long extraTicksGiven;
    private long fePaid;
    private final IEnergyStorage energyHandler = new Energy();

    public ArcaneCatalystBlockEntity(BlockPos pos, BlockState state) {
        super(MachineRegistry.ARCANE_CATALYST_BE.get(), pos, state);
    }

    public IEnergyStorage energyHandler() { return energyHandler; }
    public int energy() { return energy; }
    public Status status() { return status; }
    public long extraTicksGiven() { return extraTicksGiven; }
    public long fePaid() { return fePaid; }

    public Direction facing() { return getBlockState().getValue(ArcaneCatalystBlock.FACING); }

    /**
     * Order per tick: work out the status, then persist and sync if it changed, then bring LIT
     * into line with the status.
     */
    void serverTick(ServerLevel level) {
        Direction front = facing();
        BlockPos target = worldPosition.relative(front);
        BlockState ts = level.getBlockState(target);
        BlockEntity tbe = level.getBlockEntity(target);

        Status next;
        if (tbe == null || !ts.is(MachineRegistry.CATALYSABLE)) {
            next = Status.NO_MACHINE;
            charged = false;                                  // re-check immediately when a target appears
        } else {
            // Rotation + source are re-checked every 20 game ticks, or right away after NO_MACHINE.
            Status checked = status;
            // Between checks, charged keeps its last value. So rotation or source lost mid-second
            // is only noticed on the next check.
            if (level.getGameTime() % 20 == 0 || status == Status.NO_MACHINE) {
                double rpm = 0;
                for (Direction d : Direction.values()) {      // strongest of the OTHER five sides
                    if (d == front) continue;
                    rpm = Math.max(rpm, CatalystHooks.rotation.rpm(level, worldPosition.relative(d)));
                }
                boolean turning = rpm >= ServerConfig.catalystMinRpm();
                int src = ServerConfig.catalystSourcePerSecond();
                // Source is taken only while turning. A configured cost of 0 or less needs no
                // source at all.
                boolean paid = turning && (src <= 0
                        || CatalystHooks.source.take(level, worldPosition, ServerConfig.catalystSourceRange(), src));
                charged = CatalystRules.charged(paid, rpm, ServerConfig.catalystMinRpm());
                // On non-check ticks checked stays as the previous status, so an uncharged
                // catalyst keeps showing its last failure.
                checked = !turning ? Status.NO_ROTATION : !paid ? Status.NO_SOURCE : Status.QUICKENING;
            }
            // Once charged, the status from quicken replaces the checked one.
            next = charged ? quicken(level, target, tbe, front.getOpposite()) : checked;
        }

        if (next != status) {
            status = next;
            setChanged();
            // Flag 3 notifies neighbours and sends to clients. The client receives the new status
            // through getUpdatePacket.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
        // Lit only while quickening.
        BlockState s = getBlockState();
        boolean lit = status == Status.QUICKENING;
        if (s.getValue(ArcaneCatalystBlock.LIT) != lit) {
            // The state is set only when LIT differs, which avoids a block update every tick.
            level.setBlock(worldPosition, s.setValue(ArcaneCatalystBlock.LIT, lit), 3);
        }
    }

    /** Runs the accrued extra ticks, paying FE for their measured surcharge. Returns the status to show. */
    private Status quicken(ServerLevel level, BlockPos target, BlockEntity tbe, Direction side) {
        // Example: accumulated 0.9 and rate 0.15 give a=1.05, t={1, 50000}, and accumulated
        // becomes 0.05.
        long[] t = CatalystRules.extraTicks(accumulated, ServerConfig.catalystExtraTicks());
        accumulated = t[1] / 1e6;

        // No whole tick due this time: only report whether the buffer could pay for the next one.
        long estimate = lastSurcharge >= 0 ? lastSurcharge : ServerConfig.catalystFlatFe();
        if (t[0] <= 0) return energy < estimate ? Status.NO_POWER : Status.QUICKENING;

        for (long i = 0; i < t[0]; i++) {
            // Pre-check with the PREVIOUS measurement: if the next tick's cost exceeds the
            // buffer, stop now.
            estimate = lastSurcharge >= 0 ? lastSurcharge : ServerConfig.catalystFlatFe();
            // Ticks still due after a stop are dropped, because the accumulator was already
            // reduced.
            if (energy < estimate) return Status.NO_POWER;
            long before = stored(level, target, side);
            // A failed tick also ends the loop, and the remaining due ticks are lost.
            if (!tickOnce(level, target, tbe)) return Status.NO_MACHINE; // target cannot be ticked
            long after = stored(level, target, side);
            // -1 means the target exposes no energy storage, so the flat fee applies. If the
            // target gained energy, use counts as 0.
            long use = before >= 0 && after >= 0 ? Math.max(0, before - after) : -1;
            // Capping at energy keeps the buffer non-negative when the real surcharge exceeds the
            // estimate. The shortfall is never charged.
            long pay = Math.min(energy, CatalystRules.surcharge(use, ServerConfig.catalystFeSurcharge(), ServerConfig.catalystFlatFe()));
            // The cast cannot truncate, because pay is at most energy, which is an int.
            energy -= (int) pay;
            fePaid += pay;
            lastSurcharge = pay;
            extraTicksGiven++;
        }
        setChanged();
        return Status.QUICKENING;
    }

    /** Energy stored in the target, asking the given side first, then the unsided capability; -1 when none. */
    private static long stored(Level level, BlockPos pos, Direction side) {
        IEnergyStorage e = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, side);
        // Falls back to the unsided capability for targets that only register one without a side.
        if (e == null) e = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null);
        return e == null ? -1 : e.getEnergyStored();
    }

    private static boolean tickOnce(Level level, BlockPos pos, BlockEntity be) {
        // Multiblocks are advanced through the hook; otherwise the block's own ticker runs.
        if (CatalystHooks.multiblock.tick(level, be)) return true;
        BlockState state = level.getBlockState(pos);
        // The ticker comes from the current state, so a state change on the target since the last
        // call is picked up.
        BlockEntityTicker ticker = state.getTicker(level, be.getType());
        if (ticker == null) return false;
        ticker.tick(level, pos, state, be);
        return true;
    }

    private final class Energy implements IEnergyStorage {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            // Negative requests accept 0. Example: with energy 399,000 a request of 5,000 accepts
            // 1,000.
            int n = Math.max(0, Math.min(CAPACITY - energy, toReceive));
            if (!simulate && n > 0) { energy += n; setChanged(); }
            return n;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) { return 0; } // only the BE pays itself

        @Override
        public int getEnergyStored() { return energy; }

        @Override
        public int getMaxEnergyStored() { return CAPACITY; }

        @Override
        public boolean canExtract() { return false; }

        @Override
        public boolean canReceive() { return true; }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energy);
        tag.putInt("status", status.ordinal());
        tag.putLong("extra_ticks", extraTicksGiven);
        tag.putLong("fe_paid", fePaid);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // charged, accumulated and lastSurcharge start fresh after load. A saved QUICKENING can
        // show for up to 20 ticks before the next check, and the first estimate is the flat fee.
        energy = tag.getInt("energy");
        status = Status.byOrdinal(tag.getInt("status"));
        extraTicksGiven = tag.getLong("extra_ticks");
        fePaid = tag.getLong("fe_paid");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries the full saved state so the client shows the same status and
        // totals.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
