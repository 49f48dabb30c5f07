package dev.vellelio.core.wayshrine;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.compat.ftbchunks.Claims;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.sky.DeferredSites;
import dev.vellelio.core.sky.SkyTags;
import dev.vellelio.core.sky.StarfallService;

import java.util.Comparator;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.fml.ModList;

/**
 * The Tutorial Wayshrine: a forest ring placed 300 to 800 blocks from the
 * spawn of a fresh world. A world that is no longer fresh gets none, unless
 * it is placed by command.
 */
public final class WayshrineTutorial {

    /** The tutorial is always the forest ring. */
    public static final String TYPE = "forest_ring";

    /**
     * One search pass: a random ray out from the spawn and the index of the
     * first distance along it.
     */
    public record Pass(double angle, int firstDistance) {

        /**
         * The angle is uniform over the full circle; the first distance is a random index into
         * TUTORIAL_DISTANCES, so passes start at varying distances.
         */
        public static Pass random(RandomSource rand) {
            return new Pass(rand.nextDouble() * Math.PI * 2, rand.nextInt(WayshrineRules.TUTORIAL_DISTANCES.length));
        }

        /** X/Z on this pass's ray, step {@code i}. */
        public int[] point(BlockPos spawn, int i) {
            return WayshrineRules.tutorialPoint(spawn.getX(), spawn.getZ(), angle, firstDistance, i);
        }
    }

    /** Counts of the sites tried and why they were rejected. */
    public static final class Tally {

        /**
         * Search keeps one Tally across all passes; placeAround and placeAt each start their own.
         */
        int tried;
        int unfit;
        int blocked;

        @Override
        public String toString() {
            return tried + " sites tried (" + unfit + " unfit ground, "
                    + blocked + " near players' traces)";
        }
    }

    /** Keeps a searched site's chunks loaded until the site is checked. */
    private static final TicketType<ChunkPos> TICKET =
            TicketType.create("vellelio_wayshrine_tutorial", Comparator.comparingLong(ChunkPos::toLong));

    /**
     * The tutorial search, advanced by the server tick: each site's chunks get
     * a ticket and the site is checked once they have all loaded, so the tick
     * does not wait on chunk loads.
     */
    private static final class Search {

        /**
         * next is the index of the next site on the current ray; passes counts the passes begun.
         */
        Pass pass;
        int next;
        int passes;
        /**
         * Game time before which tick does nothing; used for the pause between passes.
         */
        long resumeAt;
        final Tally tally = new Tally();
        @Nullable
        int[] site;
        long[] chunks;
        ChunkPos centre;
        int radius;

        Search(Pass pass) {
            this.pass = pass;
        }
    }

    /**
     * One search per server; cleared on start and on stop so a search does not carry over.
     */
    @Nullable
    private static Search search;

    private WayshrineTutorial() {
    }

    /**
     * Starts the search on a fresh world when the tutorial is enabled and not
     * yet placed; an older world gets none.
     */
    public static void onServerStarted(MinecraftServer s) {
        search = null;
        if (!ServerConfig.wayshrineTutorial()) {
            return;
        }
        WayshrineSavedData sd = WayshrineSavedData.get(s);
        if (sd.tutorialPlaced()) {
            return;
        }
        // World age in game time; the log divides by 24000 ticks per day.
        long time = s.overworld().getGameTime();
        if (!WayshrineRules.tutorialWorldFresh(time)) {
            VellelioCore.LOGGER.info("Tutorial Wayshrine: not placed, the world is {} days old "
                    + "(only a new world gets one; /vellelio wayshrine tutorial places it on purpose)",
                    time / 24000L);
            return;
        }
        search = new Search(Pass.random(s.overworld().getRandom()));
    }

    public static void onServerStopped() {
        search = null;
    }

    /** Whether the tutorial search is running. */
    public static boolean searching() {
        return search != null;
    }

    /**
     * Advances the search by one step: pins the next site's chunks, or, once
     * they have loaded, checks the site and places the Wayshrine if it is fit.
     */
    public static void tick(MinecraftServer s) {
        Search run = search;
        if (run == null) {
            return;
        }
        ServerLevel level = s.overworld();
        long time = level.getGameTime();
        if (time < run.resumeAt) {
            return;
        }
        // Placed meanwhile, for example by command, or disabled in the config: drop the ticket and
        // stop.
        if (WayshrineSavedData.get(s).tutorialPlaced() || !ServerConfig.wayshrineTutorial()) {
            release(level, run);
            search = null;
            return;
        }
        BlockPos spawn = level.getSharedSpawnPos();
        // Checked each tick, so the search ends once the world is no longer fresh, even mid-pass.
        if (!WayshrineRules.tutorialWorldFresh(time)) {
            VellelioCore.LOGGER.warn("Tutorial Wayshrine: no fit site 300 to 800 blocks from {} in {} passes, {}; "
                    + "the world is three days old, the search ends "
                    + "(/vellelio wayshrine tutorial places it on purpose)",
                    spawn.toShortString(), run.passes, run.tally);
            release(level, run);
            search = null;
            return;
        }
        if (run.site == null) {
            Optional<StructureTemplate> t = WayshrinePlacement.template(level, TYPE);
            // No site is pinned on this path, so there is no ticket to release.
            if (t.isEmpty()) {
                VellelioCore.LOGGER.warn("Tutorial Wayshrine: the {} template is missing", TYPE);
                search = null;
                return;
            }
            // Counts a pass when its first site is requested.
            if (run.next == 0) {
                run.passes++;
            }
            // Only pins the site; it is checked on a later tick once its chunks have loaded.
            request(level, run, run.pass.point(spawn, run.next),
                    t.get().getSize().getX(), t.get().getSize().getZ());
            return;
        }
        if (!DeferredSites.allLoaded(level, run.chunks)) {
            return;
        }
        int[] xz = run.site;
        // Advanced before placing, so a site that fails is not tried again.
        run.next++;
        Optional<BlockPos> core = place(level, xz[0], xz[1], level.getRandom(), true, run.tally);
        // The ticket goes whether or not the site held; a placed Wayshrine needs no pinned chunks.
        release(level, run);
        if (core.isPresent()) {
            logPlaced(level, core.get(), "pass " + run.passes + ", " + run.tally);
            search = null;
        } else if (run.next >= WayshrineRules.TUTORIAL_SITES) {
            VellelioCore.LOGGER.info("Tutorial Wayshrine: pass {} had no fit site 300 to 800 blocks from {} ({} so far); "
                    + "next pass in {} ticks", run.passes, spawn.toShortString(),
                    run.tally, 6000L);
            run.pass = Pass.random(level.getRandom());
            run.next = 0;
            run.resumeAt = time + 6000L;
        }
    }

    /** Pins the site's chunks: the footprint plus a margin of {@code m} blocks. */
    private static void request(ServerLevel level, Search run, int[] xz, int sx, int sz) {
        // Must equal the margin in siteBlocker, which reads every chunk within it.
        int m = 8;
        // E.g. centre x 100, width 9: blocks 88 to 112, chunks 5 to 7. The shift floors, so block
        // -1 is chunk -1.
        int minCx = (xz[0] - sx / 2 - m) >> 4;
        int maxCx = (xz[0] - sx / 2 + sx - 1 + m) >> 4;
        int minCz = (xz[1] - sz / 2 - m) >> 4;
        int maxCz = (xz[1] - sz / 2 + sz - 1 + m) >> 4;
        ChunkPos centre = new ChunkPos(xz[0] >> 4, xz[1] >> 4);
        long[] chunks = new long[(maxCx - minCx + 1) * (maxCz - minCz + 1)];
        int n = 0;
        int radius = 0;
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                chunks[n++] = ChunkPos.asLong(cx, cz);
                // The largest chunk distance from the centre chunk on either axis; the square
                // ticket of this radius covers the whole rectangle, and sometimes more.
                radius = Math.max(radius, Math.max(Math.abs(cx - centre.x), Math.abs(cz - centre.z)));
            }
        }
        // Removing needs the same ticket type, position, radius and value, hence the stored centre
        // and radius.
        level.getChunkSource().addRegionTicket(TICKET, centre, radius, centre);
        run.site = xz;
        run.chunks = chunks;
        run.centre = centre;
        run.radius = radius;
    }

    private static void release(ServerLevel level, Search run) {
        if (run.site == null) {
            return;
        }
        level.getChunkSource().removeRegionTicket(TICKET, run.centre, run.radius, run.centre);
        run.site = null;
    }

    /** Places the tutorial Wayshrine around the spawn unless one is already placed. */
    public static Optional<BlockPos> ensure(MinecraftServer s) {
        // Runs at once and does not look at world age or the config; chunks are loaded
        // synchronously along the way.
        WayshrineSavedData sd = WayshrineSavedData.get(s);
        if (sd.tutorialPlaced()) {
            return Optional.empty();
        }
        ServerLevel level = s.overworld();
        return placeAround(level, level.getSharedSpawnPos(), level.getRandom());
    }

    public static Optional<BlockPos> placeAround(ServerLevel level, BlockPos spawn, RandomSource rand) {
        return placeAround(level, spawn, Pass.random(rand), rand);
    }

    /**
     * Tries each site along the pass's ray, 300 to 800 blocks from the spawn,
     * and places the Wayshrine at the first fit one.
     */
    public static Optional<BlockPos> placeAround(ServerLevel level, BlockPos spawn, Pass pass, RandomSource rand) {
        Tally tally = new Tally();
        // Each failing site loads its chunks before the next is tried, all within this call.
        for (int i = 0; i < WayshrineRules.TUTORIAL_SITES; i++) {
            int[] xz = pass.point(spawn, i);
            Optional<BlockPos> core = place(level, xz[0], xz[1], rand, true, tally);
            if (core.isPresent()) {
                logPlaced(level, core.get(), tally.toString());
                return core;
            }
        }
        VellelioCore.LOGGER.info("Tutorial Wayshrine: no fit site 300 to 800 blocks from {}, {}",
                spawn.toShortString(), tally);
        return Optional.empty();
    }

    /** Places the tutorial Wayshrine at one site, checking it first if asked. */
    public static Optional<BlockPos> placeAt(ServerLevel level, int x, int z, RandomSource rand, boolean check) {
        // With check false, the ground and blocker checks are skipped and the Wayshrine goes at
        // the site's floor height.
        Optional<BlockPos> core = place(level, x, z, rand, check, new Tally());
        core.ifPresent(c -> logPlaced(level, c, "one site"));
        return core;
    }

    private static void logPlaced(ServerLevel level, BlockPos core, String how) {
        // Horizontal distance: the spawn is moved to the core's height first.
        VellelioCore.LOGGER.info("Tutorial Wayshrine ({}) placed at {}, {} blocks from the spawn ({})",
                TYPE, core.toShortString(), (int) Math.sqrt(core.distSqr(level.getSharedSpawnPos().atY(core.getY()))), how);
    }

    private static Optional<BlockPos> place(ServerLevel level, int x, int z, RandomSource rand, boolean check,
                                            Tally tally) {
        // Counts every call, including one that ends on a missing template.
        tally.tried++;
        Optional<StructureTemplate> t = WayshrinePlacement.template(level, TYPE);
        if (t.isEmpty()) {
            VellelioCore.LOGGER.warn("Tutorial Wayshrine: the {} template is missing", TYPE);
            return Optional.empty();
        }
        int sx = t.get().getSize().getX();
        int sz = t.get().getSize().getZ();
        // x and z are the footprint's centre; e.g. width 9 covers x-4 to x+4, width 8 covers x-4
        // to x+3.
        int x0 = x - sx / 2;
        int z0 = z - sz / 2;
        // Load the footprint's chunks before reading heights.
        for (int cx = x0 >> 4; cx <= (x0 + sx - 1) >> 4; cx++) {
            for (int cz = z0 >> 4; cz <= (z0 + sz - 1) >> 4; cz++) {
                level.getChunk(cx, cz);
            }
        }
        int[] heights = new int[sx * sz];
        boolean fluid = false;
        boolean isle = false;
        for (int dx = 0; dx < sx; dx++) {
            for (int dz = 0; dz < sz; dz++) {
                int h = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x0 + dx, z0 + dz);
                // h is the first open height, so h-1 is the surface block; fluid counts at the
                // surface or just above it.
                heights[dx * sz + dz] = h;
                BlockPos top = new BlockPos(x0 + dx, h - 1, z0 + dz);
                if (!level.getFluidState(top).isEmpty() || !level.getFluidState(top.above()).isEmpty()) {
                    fluid = true;
                }
                // Any surface block tagged as isle body makes the site unfit.
                if (level.getBlockState(top).is(SkyTags.ISLE_BODY)) {
                    isle = true;
                }
            }
        }
        if (check && (isle || !WayshrineRules.fitSite(heights, fluid))) {
            tally.unfit++;
            return Optional.empty();
        }
        BlockPos core = new BlockPos(x, WayshrineRules.floorY(heights), z);
        if (check) {
            String blocker = siteBlocker(level, x0, z0, sx, sz, core.getY());
            if (blocker != null) {
                tally.blocked++;
                VellelioCore.LOGGER.info("Tutorial Wayshrine: site {} skipped ({})", core.toShortString(), blocker);
                return Optional.empty();
            }
        }
        // One of the four rotations, picked at random.
        Rotation rot = Rotation.values()[rand.nextInt(4)];
        // Nothing is recorded unless the ruin was placed.
        Optional<BlockPos> placed = WayshrinePlacement.placeRuin(level, TYPE, core, rot, rand, null);
        if (placed.isEmpty()) {
            return placed;
        }
        // Record the tutorial and save the data right away.
        WayshrineSavedData sd = WayshrineSavedData.get(level.getServer());
        // Records the core position, which may differ from the position returned; the next tick
        // sees the flag and stops the search.
        sd.setTutorial(core);
        sd.addFound(new WayshrineSavedData.Found(core, TYPE));
        // Saves all of the overworld's data storage, not only this entry.
        level.getServer().overworld().getDataStorage().save();
        return placed;
    }

    /**
     * What keeps a site from holding the tutorial, or null when it is clear:
     * an inhabited chunk, a block entity that is not natural or a player block
     * within the margin around the footprint, or claimed land nearby.
     */
    @Nullable
    public static String siteBlocker(ServerLevel level, int x0, int z0, int sx, int sz, int floorY) {
        // Must equal the margin in request so every chunk read here is already loaded.
        int m = 8;
        int minX = x0 - m, maxX = x0 + sx - 1 + m;
        int minZ = z0 - m, maxZ = z0 + sz - 1 + m;
        // The inhabited-time limit in ticks is shared with the starfall config; a chunk is blocked
        // only when above it.
        int inhabited = ServerConfig.starfallInhabitedTicks();
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                LevelChunk chunk = level.getChunk(cx, cz);
                if (chunk.getInhabitedTime() > inhabited) {
                    return "inhabited chunk " + cx + ", " + cz;
                }
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    BlockPos p = be.getBlockPos();
                    // Border chunks reach past the margin; their block entities outside it are
                    // ignored.
                    if (p.getX() < minX || p.getX() > maxX || p.getZ() < minZ || p.getZ() > maxZ) {
                        continue;
                    }
                    if (StarfallService.natural(be)) {
                        continue;
                    }
                    return "block entity " + BuiltInRegistries.BLOCK.getKey(be.getBlockState().getBlock())
                            + " at " + p.toShortString();
                }
            }
        }
        // Player blocks from 8 below to 16 above the floor.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // A span of 25 blocks per column; a 9 by 9 footprint with its margin is 625
                // columns, about 15,600 block reads.
                for (int y = floorY - 8; y <= floorY + 16; y++) {
                    if (level.getBlockState(p.set(x, y, z)).is(SkyTags.PLAYER_BLOCKS)) {
                        return "player block at " + p.toShortString();
                    }
                }
            }
        }
        // FTB Chunks claims near the site.
        if (level.dimension() == Level.OVERWORLD && ModList.get().isLoaded("ftbchunks")
                && Claims.claimedNear(Level.OVERWORLD, x0 + sx / 2, z0 + sz / 2,
                        ServerConfig.starfallClaimMarginChunks())) {
            return "claimed land";
        }
        return null;
    }
}
