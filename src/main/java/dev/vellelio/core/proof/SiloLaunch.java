package dev.vellelio.core.proof;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.compat.adastra.AdAstraRockets;
import dev.vellelio.core.compat.create.CreateHatches;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * What judges a rocket leaving the surface.
 *
 * <p>A launch counts as a silo launch when it has a crew, its pad is ringed on every
 * horizontal side by a solid wall {@link #DEPTH} blocks high within {@link #MIN_REACH} to
 * {@link #MAX_REACH} blocks, and a hatch of at least {@link #HATCH_BLOCKS} was near the
 * pad. The conditions are checked separately so the result says which one a launch
 * failed.
 *
 * <p>Engine calls sit behind {@link Rockets} and {@link Hatches}, which resolve only when
 * the matching mod is loaded.
 */
public final class SiloLaunch {
    /** Height of the solid wall each side of the pad needs. */
    public static final int DEPTH = 8;
    /**
     * Nearest distance a wall may stand from the pad; blocks at distance 1 never count.
     */
    public static final int MIN_REACH = 2;
    /** Farthest a wall may stand from the pad. */
    public static final int MAX_REACH = 12;

    /** The hatch size a launch needs to count. */
    public static final int HATCH_BLOCKS = 100;
    /** Horizontal reach of the hatch search around the pad. */
    public static final int HATCH_RADIUS = 16;

    /** One minute: how long a hatch seen before launch is remembered. */
    public static final int HATCH_MEMORY_TICKS = 1200;

    /**
     * Launches are checked every 5 server ticks, so a launch is noticed up to 4 ticks late, and
     * pad and hatch are sampled at that rate.
     */
    private static final int CHECK_PERIOD = 5;

    /**
     * Keyed by rocket UUID, so a rocket that joins again replaces its old watch.
     */
    private static final Map<UUID, Watch> watched = new LinkedHashMap<>();
    private static Rockets rockets = defaultRockets();
    private static Hatches hatches = defaultHatches();

    private SiloLaunch() {}

    public static void register(IEventBus bus) {
        bus.addListener(SiloLaunch::onJoin);
        bus.addListener(SiloLaunch::onServerTick);
        bus.addListener(SiloLaunch::onServerStopped);
    }

    private static Rockets defaultRockets() {
        // Null when Ad Astra is absent; onJoin and tick then do nothing.
        return ModList.get().isLoaded("ad_astra") ? new AdAstraRockets() : null;
    }

    private static Hatches defaultHatches() {
        return ModList.get().isLoaded("create")
            ? CreateHatches::largest
            : (level, box) -> 0;
    }

    /** Swaps in stand-ins so every branch of {@link #judge} can be driven; null restores the default. */
    public static void useStandIns(@Nullable Rockets r, @Nullable Hatches h) {
        rockets = r != null ? r : defaultRockets();
        hatches = h != null ? h : defaultHatches();
        // Watches made under the previous rockets and hatches are dropped.
        watched.clear();
    }

    /** What the launch watch needs to know about rockets. */
    public interface Rockets {
        boolean isRocket(Entity entity);
        boolean launched(Entity entity);
        boolean isPad(BlockState state);
    }

    /** What a rocket has to fit through. */
    public interface Hatches {
        /** The largest hatch in the box, or 0 if there is none. */
        int largest(ServerLevel level, AABB box);
    }

    private static final class Watch {
        final Entity rocket;
        /** The last pad the rocket was seen on before launch. */
        @Nullable BlockPos pad;
        /**
         * Long.MIN_VALUE marks that no hatch was seen.
         */
        long hatchSeen = Long.MIN_VALUE;

        Watch(Entity rocket) {
            this.rocket = rocket;
        }
    }

    private static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || rockets == null) return;
        Entity entity = event.getEntity();
        // Only rockets that have not launched when they join are watched.
        if (rockets.isRocket(entity) && !rockets.launched(entity)) {
            watched.put(entity.getUUID(), new Watch(entity));
        }
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % CHECK_PERIOD == 0) tick(event.getServer());
    }

    public static void tick(MinecraftServer server) {
        if (rockets == null || watched.isEmpty()) return;
        List<Runnable> launches = new ArrayList<>();
        for (Iterator<Watch> it = watched.values().iterator(); it.hasNext(); ) {
            Watch w = it.next();
            Entity e = w.rocket;
            // Removed rockets, and rockets outside a server level, are dropped from the watch.
            if (e.isRemoved() || !(e.level() instanceof ServerLevel level)) {
                it.remove();
                continue;
            }
            // Before launch, each check records the pad and any large hatch. A rocket off a pad
            // keeps its last pad.
            if (!rockets.launched(e)) {
                BlockPos pad = findPad(level, e.blockPosition());
                if (pad != null) {
                    w.pad = pad;
                    if (hatches.largest(level, hatchBox(pad)) >= HATCH_BLOCKS) {
                        w.hatchSeen = level.getGameTime();
                    }
                }
                continue;
            }
            // After launch the watch is dropped whatever the outcome. A rocket never seen on a pad
            // is not judged.
            it.remove();
            if (w.pad == null) continue;
            BlockPos pad = w.pad;
            // Right now, or within the hatch-memory window just before.
            boolean hatch = w.hatchSeen != Long.MIN_VALUE
                && level.getGameTime() - w.hatchSeen <= HATCH_MEMORY_TICKS
                || hatches.largest(level, hatchBox(pad)) >= HATCH_BLOCKS;
            // The crew is whoever is aboard when the launch is noticed.
            List<ServerPlayer> crew = crew(e);
            // Run after the loop, so nothing they trigger changes watched while it is being
            // iterated.
            launches.add(() -> launched(level, pad, crew, hatch));
        }
        launches.forEach(Runnable::run);
    }

    private static void launched(ServerLevel level, BlockPos pad, List<ServerPlayer> crew, boolean hatch) {
        Result r = judge(level, pad, crew, hatch);
        VellelioCore.LOGGER.info("Rocket launched from {} in {} with {} player(s): {}", pad, level.dimension().location(), crew.size(), r);
        if (r == Result.SILO) award(crew);
    }

    public enum Result { SILO, NO_CREW, SHALLOW, NO_HATCH }

    public static Result judge(BlockGetter level, BlockPos pad, List<ServerPlayer> crew, boolean hatch) {
        // The order of the checks decides which failure is reported: crew first, then walls, then
        // hatch.
        if (crew.isEmpty()) return Result.NO_CREW;
        if (!deepEnough(level, pad)) return Result.SHALLOW;
        if (!hatch) return Result.NO_HATCH;
        return Result.SILO;
    }

    public static void award(List<ServerPlayer> crew) {
        // Every player aboard, passengers of passengers included.
        for (ServerPlayer p : crew) ProofRegistry.SILO_LAUNCH.get().trigger(p);
    }

    /**
     * Whether every horizontal direction meets a solid column {@link #DEPTH} blocks high
     * between {@link #MIN_REACH} and {@link #MAX_REACH} blocks from the pad.
     */
    public static boolean deepEnough(BlockGetter level, BlockPos pad) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            boolean wall = false;
            // Each direction stops at its first solid column; all four directions must find one.
            for (int r = MIN_REACH; r <= MAX_REACH && !wall; r++) {
                wall = solidColumn(level, pad.relative(d, r));
            }
            if (!wall) return false;
        }
        return true;
    }

    private static boolean solidColumn(BlockGetter level, BlockPos base) {
        // The column starts one block above its base, so a wall of 8 covers pad height + 1 through
        // pad height + 8. Air, or anything not solid-rendering, breaks it.
        for (int y = 1; y <= DEPTH; y++) {
            BlockPos p = base.above(y);
            BlockState s = level.getBlockState(p);
            if (s.isAir() || !s.isSolidRender(level, p)) return false;
        }
        return true;
    }

    /**
     * The box searched for a hatch: {@link #HATCH_RADIUS} around the pad, from the pad
     * up to {@link #DEPTH} + {@link #HATCH_RADIUS} above it.
     */
    public static AABB hatchBox(BlockPos pad) {
        // The max corners are +1 so the edge blocks are inside. For example, a pad at (0, 64, 0)
        // gives x -16..17, y 64..89, z -16..17.
        return new AABB(
            pad.getX() - HATCH_RADIUS, pad.getY(), pad.getZ() - HATCH_RADIUS,
            pad.getX() + HATCH_RADIUS + 1, pad.getY() + DEPTH + HATCH_RADIUS + 1, pad.getZ() + HATCH_RADIUS + 1);
    }

    @Nullable
    private static BlockPos findPad(ServerLevel level, BlockPos at) {
        // The pad is the rocket's own block or the one below it.
        if (rockets.isPad(level.getBlockState(at))) return at;
        if (rockets.isPad(level.getBlockState(at.below()))) return at.below();
        return null;
    }

    private static List<ServerPlayer> crew(Entity rocket) {
        List<ServerPlayer> out = new ArrayList<>();
        // getIndirectPassengers includes passengers of passengers.
        for (Entity p : rocket.getIndirectPassengers()) {
            if (p instanceof ServerPlayer sp) out.add(sp);
        }
        return out;
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        // Watches hold entity references, which are dropped when the server stops.
        watched.clear();
    }
}
