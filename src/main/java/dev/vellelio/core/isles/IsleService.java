package dev.vellelio.core.isles;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.compat.ftbchunks.Claims;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.shrine.ShrineSavedData;
import dev.vellelio.core.sky.DeferredSites;
import dev.vellelio.core.sky.SkyTags;
import dev.vellelio.core.sky.StarfallService;
import dev.vellelio.core.wayshrine.WayshrinePlacement;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The isles' lifecycle. Every isle is its own deferred site, keyed
 * {@code cluster*16 + index}, registered at server start and when a cluster
 * is recorded. When an isle's chunks are ready, its writes are queued:
 * block writes through {@link IsleWriter}, its trees, the Wind Shrine and
 * the ruin, each plane by plane.
 *
 * <p>Placement works through the queue with a per-tick budget.
 */
public final class IsleService {

    public static final String KIND = "isle";

    /** Write budget per tick. */
    public static final int BLOCKS_PER_TICK = 64;

    /** Clearance kept between an isle's rim and the world spawn. */
    public static final int SPAWN_CLEARANCE = 96;

    private IsleService() {}

    private static volatile boolean naturalEvents = true;
    public static void setNaturalEvents(boolean on) { naturalEvents = on; }

    public static void register(IEventBus bus) {
        bus.addListener(IsleService::onServerStarted);
        bus.addListener(IsleService::onServerStopped);
        bus.addListener(IsleService::onServerTick);
        bus.addListener(IsleService::onRespawn);
        bus.addListener(IsleService::onLogin);
        // Registered isles land here once their chunks exist.
        DeferredSites.handler(KIND, IsleService::ready);
        StarfallService.registerIsleProbe(PROBE);
    }

    private static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        // Allows the fallback check to run once on this start.
        checkedThisStart = false;
        IsleSavedData data = IsleSavedData.get(server);
        int pending = 0;
        for (IsleSavedData.Cluster cluster : data.clusters()) {
            // Unplaced isles are registered again on every start.
            pending += registerCluster(cluster);
        }
        if (pending > 0) {
            VellelioCore.LOGGER.info("Drifting Isles: {} isles wait for their chunks", pending);
        }
        if (!data.reform().isEmpty()) {
            VellelioCore.LOGGER.info("Drifting Isles: {} lodes wait to re-form", data.reform().size());
        }
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        // These statics outlive a server instance when one JVM runs several servers in turn.
        // Without this clear, the old world's jobs and active sites would carry over into the next
        // one.
        JOBS.clear();
        ACTIVE.clear();
        checkedThisStart = false;
    }

    /** Re-forms lodes, places queued isles and runs the fallback check. */
    private static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        reformStep(server);
        placeStep(server);
        fallbackStep(server);
    }

    // ---- Lode re-forming --------------------------------------------------

    /** Queues a consumed lode to re-form once its position is loaded. */
    public static void queueReform(ServerLevel level, BlockPos pos) {
        IsleSavedData.get(level.getServer()).queueReform(GlobalPos.of(level.dimension(), pos.immutable()));
    }

    /**
     * Walks the queued lodes. A lode whose position is loaded is taken off
     * the queue and re-formed if its block allows it; one that is not loaded
     * stays queued. A lode in a missing dimension is dropped.
     */
    static void reformStep(MinecraftServer server) {
        IsleSavedData data = IsleSavedData.get(server);
        if (data.reform().isEmpty()) return;
        // The walk runs over a copy because unqueueReform changes the queue during it.
        for (GlobalPos lode : List.copyOf(data.reform())) {
            ServerLevel level = server.getLevel(lode.dimension());
            if (level == null) {
                data.unqueueReform(lode);
                continue;
            }
            if (!level.isLoaded(lode.pos())) continue;
            // The lode is taken off the queue before its block is checked. A lode whose block no
            // longer allows re-forming is therefore dropped for good, not retried.
            data.unqueueReform(lode);
            BlockState now = level.getBlockState(lode.pos());
            if (!FirmamentLodeBlock.reformsInto(now)) continue;
            level.setBlock(lode.pos(), IsleRegistry.LODE.get().defaultBlockState(), Block.UPDATE_ALL);
            level.playSound(null, lode.pos(), IsleRegistry.LODE_REFORM.get(), SoundSource.BLOCKS, 0.8f, 1.0f);
        }
    }

    // ---- Placement queue --------------------------------------------------

    /** One write: a plain block, a tree, or one slice of the Shrine or ruin.
     *  {@code run} returns false when the area is not loaded. */
    private interface Step {
        /**
         * cost is what the step takes from the per-tick budget.
         */
        int cost();
        boolean run(ServerLevel level);
    }

    private record BlockStep(BlockPos pos, BlockState state) implements Step {
        @Override public int cost() { return 1; }
        @Override public boolean run(ServerLevel level) {
            if (!level.isLoaded(pos)) return false;
            // UPDATE_CLIENTS sends the change to clients without neighbour updates, so writing the
            // body block by block does not set off updates in the blocks beside it.
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
            return true;
        }
    }

    private record TreeStep(IsleShape shape, IsleShape.Tree tree) implements Step {
        /** A tree writes many blocks at once, so it costs more than a
         *  plain block. */
        @Override public int cost() { return 16; }
        @Override public boolean run(ServerLevel level) {
            BlockPos at = new BlockPos(tree.x(), tree.y(), tree.z());
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Tests the tree's base and the eight points 8 blocks away around it. Only
                    // these nine columns are checked, not every block the tree may write.
                    if (!level.isLoaded(at.offset(dx * 8, 0, dz * 8))) return false;
                }
            }
            IsleWriter.tree(level, level.getChunkSource().getGenerator(), shape, tree);
            return true;
        }
    }

    /**
     * One slice of the Shrine: a band of rows on one plane. Its cost is its
     * block count, so the budget spreads the Shrine over several ticks.
     */
    private record ShrineStep(IsleSpec spec, BoundingBox slice) implements Step {
        @Override public int cost() { return slice.getXSpan() * slice.getYSpan() * slice.getZSpan(); }
        @Override public boolean run(ServerLevel level) {
            // Only two corners of the bottom plane are tested. That is enough because every slice
            // here is a single plane.
            if (!level.isLoaded(new BlockPos(slice.minX(), slice.minY(), slice.minZ()))
                    || !level.isLoaded(new BlockPos(slice.maxX(), slice.minY(), slice.maxZ()))) {
                return false;
            }
            IsleWriter.shrine(level, spec, slice);
            return true;
        }
    }

    /**
     * One horizontal plane of the ruin. Its cost is its block count, so the
     * budget spreads the ruin over several ticks.
     */
    private record RuinStep(IsleSpec spec, BoundingBox slice) implements Step {
        @Override public int cost() { return slice.getXSpan() * slice.getYSpan() * slice.getZSpan(); }
        @Override public boolean run(ServerLevel level) {
            // Uses the same corner test as ShrineStep.
            if (!level.isLoaded(new BlockPos(slice.minX(), slice.minY(), slice.minZ()))
                    || !level.isLoaded(new BlockPos(slice.maxX(), slice.minY(), slice.maxZ()))) {
                return false;
            }
            IsleRuin.place(level, spec, slice);
            return true;
        }
    }

    /** The ruin's planes, bottom to top; empty when the template or its box
     *  is missing. */
    static List<BoundingBox> ruinSlices(ServerLevel level, IsleSpec spec) {
        Optional<StructureTemplate> t = level.getStructureManager().get(IsleRuin.TEMPLATE);
        if (t.isEmpty()) return List.of();
        Optional<BoundingBox> box = IsleRuin.box(t.get(), spec);
        if (box.isEmpty()) return List.of();
        List<BoundingBox> out = new ArrayList<>();
        BoundingBox b = box.get();
        for (int y = b.minY(); y <= b.maxY(); y++) {
            out.add(new BoundingBox(b.minX(), y, b.minZ(), b.maxX(), y, b.maxZ()));
        }
        return out;
    }

    /**
     * next is the index of the first step not yet run. A paused job is dropped as a whole and is
     * never resumed from next.
     */
    private static final class Job {
        final long cluster;
        final int isle;
        final List<Step> steps;
        int next;

        Job(long cluster, int isle, List<Step> steps) {
            this.cluster = cluster;
            this.isle = isle;
            this.steps = steps;
        }
    }

    /** The isles being placed, in order, each with its remaining steps. */
    private static final Deque<Job> JOBS = new ArrayDeque<>();

    /** Sites with a job in {@link #JOBS}, so a second wake-up cannot queue
     *  one twice. */
    private static final Set<Long> ACTIVE = new HashSet<>();

    /** High-water mark of blocks placed in one tick. */
    private static int maxPerTick;

    static long siteId(long clusterId, int isle) {
        // Packs cluster and isle into one id that ready decodes with / 16 and % 16, so the round
        // trip holds only for isle indices 0 to 15 and a non-negative cluster id. Example: cluster
        // 3, isle 5 gives 53, and 53 / 16 = 3, 53 % 16 = 5.
        return clusterId * 16 + isle;
    }

    /** The chunks a spec needs: its footprint plus an 8-block margin. */
    static long[] chunks(IsleSpec s) {
        BoundingBox b = IslePiece.box(s);
        List<Long> out = new ArrayList<>();
        // The shift floors, so negative coordinates map to the right chunk: -3 minus the margin is
        // -11, and -11 >> 4 = -1. Example: a box from x 10 to 40 spans chunks 2 >> 4 = 0 through
        // 48 >> 4 = 3.
        for (int cx = (b.minX() - 8) >> 4; cx <= (b.maxX() + 8) >> 4; cx++) {
            for (int cz = (b.minZ() - 8) >> 4; cz <= (b.maxZ() + 8) >> 4; cz++) {
                out.add(ChunkPos.asLong(cx, cz));
            }
        }
        return out.stream().mapToLong(Long::longValue).toArray();
    }

    /** Registers the cluster's unplaced isles as sites; returns how many. */
    static int registerCluster(IsleSavedData.Cluster cluster) {
        int n = 0;
        for (int i = 0; i < cluster.isles.size(); i++) {
            if (cluster.placed[i]) continue;
            DeferredSites.register(Level.OVERWORLD, KIND, siteId(cluster.id, i),
                    chunks(cluster.isles.get(i)));
            n++;
        }
        return n;
    }

    /** The chunks-ready handler: an isle's writes join the placement
     *  queue, or the isle is skipped if something is in its way. */
    static void ready(ServerLevel level, long siteId) {
        long clusterId = siteId / 16;
        int isle = (int) (siteId % 16);
        IsleSavedData data = IsleSavedData.get(level.getServer());
        Optional<IsleSavedData.Cluster> oc = data.cluster(clusterId);
        // An unknown cluster, an out-of-range index or an isle already placed just drops the site,
        // so it does not keep waking.
        if (oc.isEmpty() || isle >= oc.get().isles.size() || oc.get().placed[isle]) {
            DeferredSites.unregister(Level.OVERWORLD, KIND, siteId);
            return;
        }
        if (!ACTIVE.add(siteId)) return; // already queued from a previous wake-up
        DeferredSites.unregister(Level.OVERWORLD, KIND, siteId);
        IsleSavedData.Cluster cluster = oc.get();
        IsleSpec spec = cluster.isles.get(isle);
        IsleShape shape = IsleShape.of(spec);
        String blocker = obstruction(level, shape);
        if (blocker != null) {
            // Something stands in the way. A blocked shrine isle of a fallback
            // cluster moves the whole cluster to a new site; any other isle is
            // marked placed and skipped.
            ACTIVE.remove(siteId);
            if (spec.shrine() && cluster.origin == IsleSavedData.Origin.FALLBACK) {
                VellelioCore.LOGGER.warn("Drifting Isles: the fallback cluster at {} {} is blocked ({}); choosing another site",
                        cluster.x, cluster.z, blocker);
                // The record is removed and every sibling site unregistered before a new site is
                // chosen, so none of the abandoned cluster's isles stays waiting on its chunks.
                data.remove(cluster.id);
                for (int i = 0; i < cluster.isles.size(); i++) {
                    DeferredSites.unregister(Level.OVERWORLD, KIND, siteId(cluster.id, i));
                }
                newFallback(level, anchor(level.getServer()), RandomSource.create());
            } else {
                VellelioCore.LOGGER.warn("Drifting Isles: isle {} of cluster {} at {} {} skipped ({})",
                        isle, cluster.id, spec.x(), spec.z(), blocker);
                data.markPlaced(cluster.id, isle, true);
            }
            return;
        }
        // Body blocks come first, then trees, then the Shrine and ruin planes. The job runs steps
        // in list order, so the body stands before any tree or structure is written onto it.
        List<Step> steps = new ArrayList<>();
        shape.emitAll((x, y, z, kind) -> steps.add(new BlockStep(new BlockPos(x, y, z), IsleWriter.state(kind))));
        for (IsleShape.Tree t : shape.trees()) steps.add(new TreeStep(shape, t));
        if (spec.shrine()) {
            // Plane by plane, bottom up.
            for (BoundingBox slice : shrineSlices(level, spec)) steps.add(new ShrineStep(spec, slice));
        }
        if (spec.ruin()) {
            // Plane by plane, bottom up.
            for (BoundingBox slice : ruinSlices(level, spec)) steps.add(new RuinStep(spec, slice));
        }
        JOBS.add(new Job(cluster.id, isle, steps));
        VellelioCore.LOGGER.info("Drifting Isles: placing isle {} of cluster {} at {} {} (top {}, {} steps)",
                isle, cluster.id, spec.x(), spec.z(), spec.top(), steps.size());
    }

    /**
     * The obstruction check: returns a reason to skip, or null to build. Any
     * non-air block in the isle's footprint blocks it; for a shrine isle, so
     * does any non-air block in the shrine's box above the isle's top. An
     * isle whose first cell already holds its block was begun by its own
     * paused or restarted job, which resumes.
     */
    static String obstruction(ServerLevel level, IsleShape shape) {
        String[] out = new String[1];
        boolean[] begun = new boolean[2]; // first cell seen; it holds the isle's own block
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        shape.emitAll((x, y, z, kind) -> {
            BlockState at = level.getBlockState(p.set(x, y, z));
            if (!begun[0]) {
                begun[0] = true;
                // Block states are shared instances, so == compares the whole state, properties
                // included.
                begun[1] = !at.isAir() && at == IsleWriter.state(kind);
            }
            if (out[0] == null && !at.isAir()) {
                out[0] = "a block at " + p.toShortString();
            }
        });
        // A begun isle is rebuilt from its first step, so blocks already in its footprint are its
        // own and must not count as an obstruction. This return skips both the footprint result
        // and the shrine box check.
        if (begun[1]) return null;
        // The shrine box is only checked when the footprint is clear. A footprint blocker is
        // returned as it is.
        if (out[0] == null && shape.spec().shrine()) {
            for (BoundingBox slice : shrineSlices(level, shape.spec())) {
                // Planes at or below the isle's top were covered by the footprint check. A plane
                // that straddles the top is scanned from top + 1.
                if (slice.maxY() <= shape.spec().top()) continue;
                for (BlockPos q : BlockPos.betweenClosed(slice.minX(), Math.max(slice.minY(), shape.spec().top() + 1),
                        slice.minZ(), slice.maxX(), slice.maxY(), slice.maxZ())) {
                    if (!level.getBlockState(q).isAir()) {
                        return "a block above the shrine at " + q.toShortString();
                    }
                }
            }
            return null;
        }
        return out[0];
    }

    /**
     * The Shrine's planes, bottom up, each cut into row bands of at most
     * the block budget. The box is the wind shrine template's, rotated and
     * placed so its core lands on the isle's shrine core.
     */
    static List<BoundingBox> shrineSlices(ServerLevel level, IsleSpec spec) {
        Optional<StructureTemplate> t = WayshrinePlacement.template(level, "wind_shrine");
        if (t.isEmpty()) return List.of();
        BlockPos core = IsleWriter.shrineCore(spec);
        Rotation rot = IsleWriter.shrineRotation(spec);
        BlockPos origin = core.subtract(WayshrinePlacement.coreOffset(t.get()).rotate(rot));
        BoundingBox box = t.get().getBoundingBox(
                new StructurePlaceSettings().setRotation(rot), origin);
        int width = box.getXSpan();
        // A band stays within the budget while the template is no wider than it. Example: width 9
        // gives 64 / 9 = 7 rows, or 63 blocks per band. A template wider than 64 gives one-row
        // bands above the budget, and placeStep runs each of those alone in a tick.
        int rows = Math.max(1, BLOCKS_PER_TICK / width);
        List<BoundingBox> out = new ArrayList<>();
        for (int y = box.minY(); y <= box.maxY(); y++) {
            // The last band is clipped to maxZ, so it can hold fewer rows than the others.
            for (int z = box.minZ(); z <= box.maxZ(); z += rows) {
                out.add(new BoundingBox(box.minX(), y, z, box.maxX(),
                        y, Math.min(box.maxZ(), z + rows - 1)));
            }
        }
        return out;
    }

    static void placeStep(MinecraftServer server) {
        if (JOBS.isEmpty()) return;
        ServerLevel level = server.overworld();
        int budget = BLOCKS_PER_TICK;
        int done = 0;
        while (!JOBS.isEmpty()) {
            // Jobs run one at a time in the order queued. The next isle starts only when the head
            // job's steps are used up, and it can start in the same tick if budget remains.
            Job job = JOBS.peek();
            if (job.next >= job.steps.size()) {
                JOBS.poll();
                finish(server, job);
                continue;
            }
            Step step = job.steps.get(job.next);
            // A step larger than the remaining budget waits for the next
            // tick, unless nothing has run in this one yet.
            if (step.cost() > budget && done > 0) break;
            if (!step.run(level)) {
                // The isle's chunks unloaded: drop the job and register the
                // isle again so it is picked up when they load.
                JOBS.poll();
                ACTIVE.remove(siteId(job.cluster, job.isle));
                // The job's progress is discarded. When the chunks load again, ready builds the
                // steps anew from the first one, and obstruction lets the partly built isle
                // through because its first cell already holds its own block.
                IsleSavedData.get(server).cluster(job.cluster).ifPresent(c -> {
                    DeferredSites.register(Level.OVERWORLD, KIND, siteId(c.id, job.isle),
                            chunks(c.isles.get(job.isle)));
                    VellelioCore.LOGGER.info(
                            "Drifting Isles: isle {} of cluster {} paused (its chunks unloaded); it resumes when they load",
                            job.isle, c.id);
                });
                continue;
            }
            job.next++;
            // Because an over-budget step may run alone when done is 0, a Shrine band or ruin
            // plane larger than 64 blocks never stalls the queue. The budget can then drop below
            // zero, and maxPerTick can exceed BLOCKS_PER_TICK.
            budget -= step.cost();
            done += step.cost();
            if (budget <= 0) break;
        }
        maxPerTick = Math.max(maxPerTick, done);
    }

    private static void finish(MinecraftServer server, Job job) {
        ACTIVE.remove(siteId(job.cluster, job.isle));
        IsleSavedData data = IsleSavedData.get(server);
        data.markPlaced(job.cluster, job.isle, false);
        data.cluster(job.cluster).ifPresent(c ->
                VellelioCore.LOGGER.info("Drifting Isles: isle {} of cluster {} stands at {} {}{}",
                        job.isle, c.id, c.isles.get(job.isle).x(), c.isles.get(job.isle).z(),
                        c.isles.get(job.isle).shrine() ? " with the Wind Shrine" : ""));
    }

    public static int maxPerTick() {
        return maxPerTick;
    }

    public static void resetMaxPerTick() {
        maxPerTick = 0;
    }

    public static int jobs() {
        return JOBS.size();
    }

    // ---- Fallback cluster -------------------------------------------------

    /** The world's anchor: the Heart's position when it is in the
     *  overworld, the overworld spawn otherwise. */
    public static BlockPos anchor(MinecraftServer server) {
        return ShrineSavedData.get(server)
                .heart()
                .filter(h -> h.dimension() == Level.OVERWORLD)
                .map(GlobalPos::pos)
                .orElse(server.overworld().getSharedSpawnPos());
    }

    /** Whether the fallback check has run since the server started. */
    private static boolean checkedThisStart;

    private static void fallbackStep(MinecraftServer server) {
        // Runs at most once per server start, and only when both switches allow it.
        if (checkedThisStart || !naturalEvents || !ServerConfig.islesFallback()) return;
        // The check comes every 100 game ticks, which is five seconds at 20 ticks a second.
        if (server.overworld().getGameTime() % 100 != 0) return;
        // The check waits until the world reaches Age 4.
        if (StarfallService.currentAge(server).ordinal() < AgeId.AGE_4.ordinal()) return;
        // The flag is set before the check runs, so no result, not even "no site", is retried
        // before the next start.
        checkedThisStart = true;
        VellelioCore.LOGGER.info("Drifting Isles: fallback check: {}", ensureFallback(server));
    }

    /**
     * Places the fallback cluster if none is needed elsewhere, and reports
     * what stands. An existing fallback cluster, a known isle start within
     * reach, or a planned isle found within reach is adopted; otherwise a new
     * fallback cluster is planted.
     */
    public static String ensureFallback(MinecraftServer server) {
        ServerLevel ow = server.overworld();
        BlockPos anchor = anchor(server);
        int radius = ServerConfig.islesFallbackRadius();
        IsleSavedData data = IsleSavedData.get(server);

        Optional<IsleSavedData.Cluster> fb = data.fallback();
        if (fb.isPresent()) {
            return "fallback cluster " + fb.get().id + " at " + fb.get().x + " " + fb.get().z
                    + (fb.get().done() ? " stands" : " waits");
        }
        Optional<BlockPos> known = data.knownStart();
        if (known.isPresent() && horizontal(known.get(), anchor) <= radius) {
            return "known isle start at " + known.get().toShortString();
        }
        // Search the planned isles within reach and remember the nearest.
        List<IsleSearch.Found> found = IsleSearch.nearest(ow, anchor, radius, c -> true, 1);
        if (!found.isEmpty()) {
            IsleSpec m = found.get(0).main();
            data.setKnownStart(new BlockPos(m.x(), m.top(), m.z()));
            return "isle start at " + m.x() + " " + m.z() + ", " + (int) found.get(0).distance()
                    + " blocks from " + anchor.toShortString();
        }
        return newFallback(ow, anchor, RandomSource.create())
                .map(c -> "new fallback cluster " + c.id + " at " + c.x + " " + c.z
                        + " (" + (int) Math.hypot(c.x - anchor.getX(), c.z - anchor.getZ())
                        + " blocks from " + anchor.toShortString() + ", " + c.isles.size() + " isles)")
                .orElse("no site for a fallback cluster");
    }

    /**
     * Plants the fallback cluster: up to sixteen random bearings around
     * {@code anchor}, each at a random distance inside the configured reach,
     * until one site passes the checks.
     */
    public static Optional<IsleSavedData.Cluster> newFallback(ServerLevel ow, BlockPos anchor,
                                                              RandomSource rand) {
        int radius = ServerConfig.islesFallbackRadius();
        // Example: a radius of 1000 gives min 300, so distances fall in 300..1000. A radius of 400
        // gives min 200.
        int min = Math.min(FALLBACK_MIN, radius / 2);
        BlockPos spawn = ow.getSharedSpawnPos();
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = rand.nextDouble() * Math.PI * 2.0;
            // dist falls in [min, radius]. The max(1, ...) keeps nextInt's bound positive when the
            // radius is negative.
            int dist = min + rand.nextInt(Math.max(1, radius - min + 1));
            int x = anchor.getX() + (int) Math.round(Math.cos(angle) * dist);
            int z = anchor.getZ() + (int) Math.round(Math.sin(angle) * dist);
            Optional<IsleSavedData.Cluster> c = placeCluster(ow, x, z,
                    IsleSavedData.Origin.FALLBACK, true, spawn, true);
            if (c.isPresent()) return c;
        }
        VellelioCore.LOGGER.warn("Drifting Isles: no site for the fallback cluster around {} (16 bearings)",
                anchor.toShortString());
        return Optional.empty();
    }

    /** A fallback cluster's minimum distance from the anchor. */
    static final int FALLBACK_MIN = 300;

    /**
     * Plans a cluster around {@code (x, z)}, records it and registers its
     * isles. When {@code checks} holds, the site is refused if an isle comes
     * too close to spawn or, with FTB Chunks loaded, near a claim. Returns
     * empty when the site is refused or no isle resolves.
     */
    public static Optional<IsleSavedData.Cluster> placeCluster(ServerLevel ow, int x, int z,
                                                               IsleSavedData.Origin origin,
                                                               boolean shrine, BlockPos spawn,
                                                               boolean checks) {
        IsleSettings s = IsleSearch.settings(ow);
        // x goes into the high 32 bits and z into the low ones. The mask stops a negative z from
        // sign-extending over x. The origin is mixed into the world seed, so clusters of different
        // origins at the same spot lay out differently.
        long seed = IsleLayout.mix(ow.getSeed() ^ origin.ordinal(), ((long) x << 32) ^ (z & 0xffffffffL));
        List<IsleLayout.Plan> plan = IsleLayout.plan(seed, x, z, s, shrine);
        if (checks) {
            for (IsleLayout.Plan p : plan) {
                // Example: an isle of radius 40 needs its centre at least 136 blocks from spawn.
                if (Math.hypot(p.x() - spawn.getX(), p.z() - spawn.getZ()) < p.radius() + SPAWN_CLEARANCE) {
                    return Optional.empty();
                }
                if (ModList.get().isLoaded("ftbchunks")
                        && Claims.claimedNear(Level.OVERWORLD, p.x(), p.z(), 1 + p.radius() / 16)) {
                    return Optional.empty();
                }
            }
        }
        ChunkGenerator gen = ow.getChunkSource().getGenerator();
        RandomState rs = ow.getChunkSource().randomState();
        List<IsleSpec> specs = IsleLayout.resolve(plan, s,
                (hx, hz) -> gen.getBaseHeight(hx, hz, Heightmap.Types.WORLD_SURFACE_WG, ow, rs));
        if (specs.isEmpty()) return Optional.empty();
        IsleSavedData.Cluster c = IsleSavedData.get(ow.getServer()).add(origin, x, z, specs);
        registerCluster(c);
        VellelioCore.LOGGER.info("Drifting Isles: {} cluster {} recorded at {} {} with {} isles (tops {})",
                origin, c.id, x, z, specs.size(),
                specs.stream().map(IsleSpec::top).toList());
        return Optional.of(c);
    }

    private static double horizontal(BlockPos a, BlockPos b) {
        return Math.hypot(a.getX() - b.getX(), a.getZ() - b.getZ());
    }

    // ---- Clue queries -----------------------------------------------------

    /**
     * The nearest unlit Wind Shrine within {@code radius} of {@code from}:
     * recorded clusters first, then planned clusters that roll a shrine.
     * Shrines that {@code lit} accepts are skipped.
     */
    public static Optional<BlockPos> nearestShrine(ServerLevel ow, BlockPos from, int radius,
                                                   Predicate<BlockPos> lit) {
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (IsleSavedData.Cluster c : IsleSavedData.get(ow.getServer()).clusters()) {
            Optional<BlockPos> core = c.shrineCore();
            if (core.isEmpty() || lit.test(core.get())) continue;
            double d = horizontal(from, core.get());
            if (d <= radius && d < bestD) {
                best = core.get();
                bestD = d;
            }
        }
        // Planned clusters that roll a shrine, within the best distance so far.
        IsleSettings s = IsleSearch.settings(ow);
        long seed = ow.getChunkSource().getGeneratorState().getLevelSeed();
        int limit = 4;
        // With no recorded shrine found, (int) of Double.MAX_VALUE is Integer.MAX_VALUE, so the
        // search covers the full radius. Otherwise only planned shrines closer than the best
        // recorded one are searched.
        for (IsleSearch.Found f : IsleSearch.nearest(ow, from, Math.min(radius, (int) bestD),
                c -> IsleLayout.shrineRoll(seed, c.x, c.z, s.windShrineChance()), limit)) {
            Optional<IsleSpec> host = f.shrineIsle();
            if (host.isEmpty()) continue;
            BlockPos core = IsleWriter.shrineCore(host.get());
            // A lit planned host is skipped and the next of the up to four candidates is tried.
            if (lit.test(core)) continue;
            double d = horizontal(from, core);
            if (d < bestD) {
                best = core;
                bestD = d;
            }
            break; // the nearest unlit host is enough
        }
        return Optional.ofNullable(best);
    }

    // ---- The site's presence ----------------------------------------------

    /** Tells the starfall service whether a column lies inside a recorded
     *  isle's footprint (grown by 3 blocks) or under a planned isle. */
    private static final StarfallService.IsleProbe PROBE = IsleService::insideIsle;

    static boolean insideIsle(ServerLevel level, int x, int z) {
        if (level.dimension() != Level.OVERWORLD) return false;
        for (IsleSavedData.Cluster c : IsleSavedData.get(level.getServer()).clusters()) {
            for (IsleSpec s : c.isles) {
                // The math is done in long because squares of large offsets overflow int: a dx of
                // 50000 squares to 2.5e9.
                long dx = x - s.x();
                long dz = z - s.z();
                long r = s.radius() + 3;
                if (dx * dx + dz * dz <= r * r) return true;
            }
        }
        return IsleSearch.plannedOver(level, x, z);
    }

    // ---- Spawn -------------------------------------------------------------

    private static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.isEndConquered() || !(event.getEntity() instanceof ServerPlayer p)) return;
        // A player respawning at their own respawn point stays there.
        if (p.getRespawnPosition() != null && p.getRespawnDimension() == p.level().dimension()) {
            BlockPos rp = p.getRespawnPosition();
            // Within 4 blocks, Manhattan distance, of their own respawn point counts as respawning
            // there.
            if (p.blockPosition().distManhattan(rp) <= 4) return;
        }
        setDownFromIsle(p);
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Only a player with no play time yet, i.e. on first join.
        if (p.getStats().getValue(Stats.CUSTOM.get(Stats.PLAY_TIME)) > 0) return;
        setDownFromIsle(p);
    }

    /**
     * Moves the player down from a Drifting Isle if they stand on one high
     * up: down through the isle, through the air below, onto the first block
     * underneath. Returns whether the player was moved.
     */
    public static boolean setDownFromIsle(ServerPlayer p) {
        if (!(p.level() instanceof ServerLevel level) || level.dimension() != Level.OVERWORLD) return false;
        BlockPos feet = p.blockPosition();
        // Only feet at y 192 or above, standing on an isle body block, qualify.
        if (feet.getY() < 192 || !level.getBlockState(feet.below()).is(SkyTags.ISLE_BODY)) return false;
        // The first walk passes the isle's non-air blocks and the second the air beneath them.
        // Ground is the cell above the first block under that gap. Both walks stop at the minimum
        // build height.
        BlockPos.MutableBlockPos m = feet.below().mutable();
        while (m.getY() > level.getMinBuildHeight() && !level.getBlockState(m).isAir()) m.move(0, -1, 0);
        while (m.getY() > level.getMinBuildHeight() && level.getBlockState(m).isAir()) m.move(0, -1, 0);
        BlockPos ground = m.above().immutable();
        if (ground.getY() >= feet.getY() - 8) return false; // ground close below, no need to move
        p.teleportTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5);
        VellelioCore.LOGGER.info("Drifting Isles: {} spawned on an isle at {}; set down at {}",
                p.getGameProfile().getName(), feet.toShortString(), ground.toShortString());
        return true;
    }
}
