package dev.vellelio.core.balance;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.compat.mekanism.MekEnergyMeter;
import dev.vellelio.core.config.ServerConfig;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Meters FE transfers per block. A capability provider registered for every block entity type
 * wraps the energy storage of blocks capped by {@code balance.feCap} and of blocks the running
 * {@link EnergyAudit} covers, clamps each transfer to the per-tick budgets and reports real
 * transfers to the audit.
 */
public final class EnergyMeter {
    /**
     * While set, {@link #watch} answers null so the provider passes lookups through instead of
     * wrapping them; see {@link #unwrapped}.
     */
    private static final ThreadLocal<Boolean> INNER = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /** Resolved per-block caps for the running config; swapped whole on reload. */
    private static volatile Map<Block, Integer> caps = Map.of();

    /**
     * Per level and {@link BlockPos#asLong()}: the game tick of the last spending and the FE spent
     * in that tick. {@link #spend} writes them, {@link #onServerTick} drops the stale ones.
     */
    private static final Map<Level, Map<Long, long[]>> BUDGETS = new ConcurrentHashMap<>();

    /** The running audit, or null. Finished by {@link #onServerTick} once it is due. */
    @Nullable
    static volatile EnergyAudit audit;

    private EnergyMeter() {
    }

    /**
     * Subscribes the capability provider at HIGHEST on the mod bus, the config events that resolve
     * the caps, and the game-bus handlers that drive the audit and prune the budgets.
     */
    public static void register(IEventBus modBus, IEventBus gameBus) {
        modBus.addListener(EventPriority.HIGHEST, EnergyMeter::capabilities);
        modBus.addListener(ModConfigEvent.Loading.class, e -> configChanged(e.getConfig().getSpec()));
        modBus.addListener(ModConfigEvent.Reloading.class, e -> configChanged(e.getConfig().getSpec()));
        gameBus.addListener(EnergyMeter::onServerTick);
        gameBus.addListener(EnergyMeter::onServerStopped);
        gameBus.addListener(ReferenceRun::onServerTick);
    }

    private static void capabilities(RegisterCapabilitiesEvent event) {
        int n = 0;
        // Register the metering provider for every block entity type; it answers null for blocks
        // nobody meters.
        for (BlockEntityType<?> type : BuiltInRegistries.BLOCK_ENTITY_TYPE) {
            event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, type,
                    EnergyMeter::provide);
            n++;
        }
        // Mekanism blocks get their own meter.
        if (ModList.get().isLoaded("mekanism")) {
            MekEnergyMeter.register(event);
        }
        VellelioCore.LOGGER.debug("Energy meter: provider registered first for {} block entity types", n);
    }

    private static void configChanged(IConfigSpec spec) {
        if (spec != ServerConfig.SPEC) {
            return;
        }
        // Malformed entries are logged and skipped; the valid ones still apply.
        FeCaps parsed = FeCaps.parse(ServerConfig.BALANCE_FE_CAP.get());
        Map<Block, Integer> m = new IdentityHashMap<>();
        parsed.errors().forEach(e -> VellelioCore.LOGGER.warn("balance.feCap: {}", e));
        parsed.caps().forEach((id, cap) -> {
            ResourceLocation rl = ResourceLocation.parse(id);
            if (BuiltInRegistries.BLOCK.containsKey(rl)) {
                m.put(BuiltInRegistries.BLOCK.get(rl), cap);
            } else {
                VellelioCore.LOGGER.warn("balance.feCap: {} is no registered block; ignored", id);
            }
        });
        // Published in one volatile write, so readers see either the old cap set or the new one,
        // never a partial one.
        caps = Map.copyOf(m);
        if (!m.isEmpty()) {
            VellelioCore.LOGGER.info("balance.feCap: {} block type(s) capped: {}", m.size(), parsed.caps());
        }
    }

    /** The configured FE per tick cap of {@code block}, or null (unlisted). */
    @Nullable
    static Integer capOf(Block block) {
        Map<Block, Integer> c = caps;
        // Skips the map lookup when nothing is capped.
        return c.isEmpty() ? null : c.get(block);
    }

    /**
     * Looks up a {@link Watch} for {@code be} queried at {@code side}, or null when neither a cap
     * nor the running audit concerns it.
     */
    @Nullable
    public static Watch watch(BlockEntity be, @Nullable Direction side) {
        EnergyAudit a = audit;
        // Fast path: with no audit and no caps, no block is wrapped.
        if (a == null && caps.isEmpty()) {
            return null;
        }
        // provide() looks up the same capability again inside unwrapped(). Without this check that
        // inner lookup would reach this provider again and recurse without end. With it, the inner
        // lookup returns the storage the next provider gives.
        if (INNER.get()) {
            return null;
        }
        Level level = be.getLevel();
        // Budgets are keyed by server game time, so client levels and block entities without a
        // level are never wrapped.
        if (level == null || level.isClientSide) {
            return null;
        }
        BlockPos pos = be.getBlockPos();
        Integer own = capOf(be.getBlockState().getBlock());
        // The neighbor on the queried side is the source when it has a cap of its own.
        BlockPos src = null;
        Integer srcCap = null;
        if (side != null && !caps.isEmpty()) {
            BlockPos s = pos.relative(side);
            // An unloaded neighbor is treated as uncapped, and its block state is never read.
            if (level.isLoaded(s)) {
                srcCap = capOf(level.getBlockState(s).getBlock());
                if (srcCap != null) {
                    src = s.immutable();
                }
            }
        }
        // Audited when the audit covers this block or the neighbor on the queried side.
        boolean audited = a != null
                && (a.covers(level, pos) || (side != null && a.covers(level, pos.relative(side))));
        if (!audited && own == null && srcCap == null) {
            return null;   // nothing to meter
        }
        // The Watch outlives this query, so it keeps immutable positions only.
        BlockPos pushedFrom = side == null ? null : pos.relative(side).immutable();
        // The audit is handed over only when it covers this block or the queried neighbor, so
        // gave() and took() report nothing otherwise.
        return new Watch(level, pos.immutable(), own, src, srcCap, audited ? a : null, pushedFrom);
    }

    /**
     * Runs {@code lookup} with this mod's provider passing through, so capability lookups inside
     * answer with the block's own storage.
     */
    public static <T> T unwrapped(Supplier<T> lookup) {
        INNER.set(Boolean.TRUE);
        try {
            return lookup.get();
        } finally {
            INNER.set(Boolean.FALSE);
        }
    }

    @Nullable
    private static IEnergyStorage provide(BlockEntity be, @Nullable Direction side) {
        Watch w = watch(be, side);
        if (w == null) {
            return null;
        }
        // Same state, block entity and side as the outer query. A null result means the block has
        // no energy storage, so it stays without one and is never wrapped.
        IEnergyStorage own = unwrapped(() -> w.level().getCapability(
                Capabilities.EnergyStorage.BLOCK, w.pos(), be.getBlockState(), be, side));
        return own == null ? null : new Metered(own, w);
    }

    /**
     * The per-query record the provider hands out: the caps of this block and of the capped
     * neighbor, the audit and the neighbor on the queried side. Counters change only on real
     * transfers ({@link #gave}/{@link #took}), so a simulated one leaves no trace.
     */
    public record Watch(Level level, BlockPos pos, @Nullable Integer ownCap,
                        @Nullable BlockPos source, @Nullable Integer sourceCap,
                        @Nullable EnergyAudit audit, @Nullable BlockPos pushedFrom) {
        /** Remaining FE this tick of this block's own cap. */
        public long ownRoom() {
            // Long.MAX_VALUE means uncapped, so the min in Metered leaves the request untouched.
            return ownCap == null ? Long.MAX_VALUE : room(level, pos, ownCap);
        }

        /** Remaining FE this tick of the capped neighbor on the queried side. */
        public long sourceRoom() {
            return sourceCap == null ? Long.MAX_VALUE : room(level, source, sourceCap);
        }

        /** Counts {@code fe} extracted from this block. */
        public void gave(long fe) {
            // Zero and negative amounts count nothing.
            if (fe <= 0) {
                return;
            }
            if (ownCap != null) {
                spend(level, pos, fe);
            }
            if (audit != null) {
                audit.out(pos, fe);
            }
        }

        /**
         * Counts {@code fe} received by this block: charged to the capped source's budget and,
         * under an audit, recorded as received here and pushed from the neighbor on the queried side.
         */
        public void took(long fe) {
            if (fe <= 0) {
                return;
            }
            if (sourceCap != null) {
                spend(level, source, fe);
            }
            if (audit != null) {
                audit.in(pos, fe);
                // Recorded against the neighbor on the queried side, which is the side the energy
                // was pushed from.
                if (pushedFrom != null) {
                    audit.pushed(level, pushedFrom, fe);
                }
            }
        }
    }

    /**
     * Remaining FE this tick: the configured cap less what was spent at {@code pos} this tick, or
     * the full cap when nothing was.
     */
    static long room(Level level, BlockPos pos, int cap) {
        // No record yet means nothing was spent here, so the full cap is free.
        long[] b = BUDGETS.computeIfAbsent(level, l -> new ConcurrentHashMap<>()).get(pos.asLong());
        return b == null ? cap : FeCaps.room(cap, level.getGameTime(), b[0], b[1]);
    }

    static void spend(Level level, BlockPos pos, long fe) {
        long now = level.getGameTime();
        BUDGETS.computeIfAbsent(level, l -> new ConcurrentHashMap<>())
                .compute(pos.asLong(), (k, b) -> {
                    // A record from an earlier tick restarts at this tick's amount, so each budget
                    // covers one game tick per position. compute() keeps this atomic per key.
                    if (b == null || b[0] != now) {
                        return new long[]{now, fe};
                    }
                    b[1] += fe;
                    return b;
                });
    }

    /**
     * Metered energy storage: every transfer is clamped to the budgets, and only real ones are
     * counted.
     */
    static final class Metered implements IEnergyStorage {
        private final IEnergyStorage own;
        private final Watch w;

        Metered(IEnergyStorage own, Watch w) {
            this.own = own;
            this.w = w;
        }

        @Override
        public int receiveEnergy(int max, boolean simulate) {
            // Receiving is charged to the capped neighbor's budget, extracting to this block's
            // own. The min never exceeds max, so the cast cannot overflow. Example: max 1000 with
            // 300 room left gives allowed 300.
            int allowed = (int) Math.min(max, w.sourceRoom());
            int got = own.receiveEnergy(allowed, simulate);
            // A simulated transfer is clamped the same way but counts nothing, so a simulate
            // followed by the real call both fit the same room.
            if (!simulate) {
                w.took(got);
            }
            return got;
        }

        @Override
        public int extractEnergy(int max, boolean simulate) {
            int allowed = (int) Math.min(max, w.ownRoom());
            int got = own.extractEnergy(allowed, simulate);
            if (!simulate) {
                w.gave(got);
            }
            return got;
        }

        @Override
        public int getEnergyStored() {
            return own.getEnergyStored();
        }

        @Override
        public int getMaxEnergyStored() {
            return own.getMaxEnergyStored();
        }

        @Override
        public boolean canExtract() {
            return own.canExtract();
        }

        @Override
        public boolean canReceive() {
            return own.canReceive();
        }
    }

    /** Begins an audit, cancelling the one already running. */
    public static void start(EnergyAudit a) {
        EnergyAudit old = audit;
        // Only one audit runs at a time; the old one is cancelled before the new one is installed.
        if (old != null) {
            old.cancel("replaced by a new audit");
        }
        audit = a;
        a.begin();
    }

    @Nullable
    public static EnergyAudit running() {
        return audit;
    }

    /** Finishes a due audit and periodically drops stale budgets. */
    private static void onServerTick(ServerTickEvent.Post event) {
        EnergyAudit a = audit;
        // Cleared before finish(), so a Watch created from now on no longer gets this audit.
        if (a != null && a.due(event.getServer())) {
            audit = null;
            a.finish();
        }
        // Every 200 ticks, drop budgets older than the previous tick.
        if (event.getServer().getTickCount() % 200 == 0) {
            for (Map.Entry<Level, Map<Long, long[]>> e : BUDGETS.entrySet()) {
                long now = e.getKey().getGameTime();
                // Keeps this tick's and the previous tick's records. room() only uses records from
                // the current tick, so pruning only bounds memory.
                e.getValue().values().removeIf(b -> b[0] < now - 1);
            }
        }
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        // Drops the Level keys, so no budgets or audit carry over to a later server.
        audit = null;
        BUDGETS.clear();
    }

    /** Test hook: installs caps directly and clears the budgets. */
    public static void setCapsForTest(List<String> entries) {
        // Builds the caps without the registry check done in configChanged.
        Map<Block, Integer> m = new HashMap<>();
        FeCaps.parse(entries).caps().forEach((id, cap) ->
                m.put(BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id)), cap));
        caps = Map.copyOf(m);
        BUDGETS.clear();
    }
}
