package dev.vellelio.core.isles;

import dev.vellelio.core.VellelioCore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/**
 * Finds drifting isles by enumerating the structure placement grid directly —
 * the same grid the worldgen placement uses. Deterministic in the seed.
 */
public final class IsleSearch {
    /**
     * Registry key vellelio:drifting_isle; every lookup in this class goes through it.
     */
    public static final ResourceKey<Structure> STRUCTURE =
            ResourceKey.create(Registries.STRUCTURE, ResourceLocation.fromNamespaceAndPath("vellelio", "drifting_isle"));

    private IsleSearch() {}

    /** A drifting isle structure known to exist, with every cluster isle handed back. */
    public record Found(ChunkPos chunk, List<IsleSpec> isles, double distance) {
        public IsleSpec main() {
            // nearest never builds a Found with an empty list, so this has an element there.
            return isles.get(0);
        }

        public Optional<IsleSpec> shrineIsle() {
            // Empty when no isle in the cluster carries the shrine.
            return isles.stream().filter(IsleSpec::shrine).findFirst();
        }
    }

    /** The structure's registry entry in the running server, if datapacks allow it. */
    public static Optional<Holder.Reference<Structure>> holder(ServerLevel level) {
        // Empty when the key is not registered, for instance when a datapack removes it.
        return level.registryAccess().registryOrThrow(Registries.STRUCTURE).getHolder(STRUCTURE);
    }

    /** The currently loaded tuning; defaults when the structure is missing. */
    public static IsleSettings settings(ServerLevel level) {
        // Falls back to the defaults both when the entry is missing and when it holds a different
        // Structure type.
        return holder(level)
                .map(h -> h.value() instanceof DriftingIsleStructure d ? d.isles() : IsleSettings.DEFAULT)
                .orElse(IsleSettings.DEFAULT);
    }

    /** The structure's random spread placement grid, or empty when there is none. */
    public static Optional<RandomSpreadStructurePlacement> placement(ServerLevel level) {
        return holder(level).flatMap(h -> placement(level, h));
    }

    /** A structure's random spread placement grid, or empty when there is none. */
    public static Optional<RandomSpreadStructurePlacement> placement(ServerLevel level, Holder<Structure> structure) {
        // The first random spread placement wins; other placement kinds are ignored.
        for (StructurePlacement p : level.getChunkSource().getGeneratorState().getPlacementsForStructure(structure)) {
            if (p instanceof RandomSpreadStructurePlacement spread) return Optional.of(spread);
        }
        return Optional.empty();
    }

    /**
     * Every placement-grid chunk able to hold a plot within {@code radius} blocks
     * of {@code from}, nearest first. Pure seed arithmetic — no chunk is read.
     */
    public static List<ChunkPos> candidates(ServerLevel level, BlockPos from, int radius) {
        Optional<RandomSpreadStructurePlacement> p = placement(level);
        if (p.isEmpty()) return List.of();
        ChunkGeneratorStructureState state = level.getChunkSource().getGeneratorState();
        long seed = state.getLevelSeed();
        return candidates(seed, p.get(), from, radius);
    }

    /** The chunks of a placement grid whose structure may start within {@code radius} of {@code from}, nearest first. */
    public static List<ChunkPos> candidates(long seed, RandomSpreadStructurePlacement spread, BlockPos from, int radius) {
        int spacing = spread.spacing();
        // Blocks to chunks to grid cells, plus one ring because the start can sit anywhere in its
        // cell. Radius 1000, spacing 32: ceil(63 / 32) + 1 = 3, so 7x7 cells.
        int cells = Math.ceilDiv(Math.ceilDiv(radius, 16), spacing) + 1;
        // floorDiv keeps negative chunks in the right cell: chunk -1 with spacing 32 is cell -1,
        // not 0.
        int cellX = Math.floorDiv(SectionPos.blockToSectionCoord(from.getX()), spacing);
        int cellZ = Math.floorDiv(SectionPos.blockToSectionCoord(from.getZ()), spacing);
        List<ChunkPos> out = new ArrayList<>();
        for (int dx = -cells; dx <= cells; dx++) {
            for (int dz = -cells; dz <= cells; dz++) {
                // Any chunk of the cell yields the same seeded pick, so the cell origin is passed.
                ChunkPos c = spread.getPotentialStructureChunk(seed, (cellX + dx) * spacing, (cellZ + dz) * spacing);
                // The square of cells overshoots the circle; this trims it to the true radius.
                if (distance(from, c) <= radius) out.add(c);
            }
        }
        out.sort(Comparator.comparingDouble((ChunkPos c) -> distance(from, c)));
        return out;
    }

    public static double distance(BlockPos from, ChunkPos c) {
        // Horizontal distance to the chunk's middle block; Y is ignored.
        return Math.hypot(c.getMiddleBlockX() - from.getX(), c.getMiddleBlockZ() - from.getZ());
    }

    /**
     * Present structures nearest-first, within {@code radius}, up to {@code limit}
     * hits. Only candidates passing {@code prefilter} cost a structure check, and
     * only structure-start chunks are generated; everything else stays ungenerated.
     */
    public static List<Found> nearest(ServerLevel level, BlockPos from, int radius, Predicate<ChunkPos> prefilter, int limit) {
        List<Found> out = new ArrayList<>();
        Optional<Holder.Reference<Structure>> holder = holder(level);
        Optional<RandomSpreadStructurePlacement> placement = placement(level);
        if (holder.isEmpty() || placement.isEmpty()) return out;
        ChunkGeneratorStructureState state = level.getChunkSource().getGeneratorState();
        StructureManager structures = level.structureManager();
        long t0 = System.nanoTime();
        int checked = 0;
        for (ChunkPos c : candidates(level, from, radius)) {
            // A limit of zero or less returns nothing.
            if (out.size() >= limit) break;
            // The caller's prefilter runs before the placement's own chunk test.
            if (!prefilter.test(c) || !placement.get().isStructureChunk(state, c.x, c.z)) continue;
            checked++;
            StructureCheckResult r = structures.checkStructurePresence(c, holder.get().value(), placement.get(), false);
            // Only a definite absence skips generation; every other result falls through to
            // loading the chunk.
            if (r == StructureCheckResult.START_NOT_PRESENT) continue;
            // Generates the chunk only up to structure starts, not terrain.
            ChunkAccess chunk = level.getChunk(c.x, c.z, ChunkStatus.STRUCTURE_STARTS);
            StructureStart start = structures.getStartForStructure(SectionPos.bottomOf(chunk), holder.get().value(), chunk);
            if (start == null || !start.isValid()) continue;
            List<IsleSpec> isles = new ArrayList<>();
            for (StructurePiece piece : start.getPieces()) {
                if (piece instanceof IslePiece ip) isles.add(ip.spec());
            }
            // A start without isle pieces is not reported, which keeps main() from failing.
            if (isles.isEmpty()) continue;
            out.add(new Found(c, isles, distance(from, c)));
        }
        VellelioCore.LOGGER.debug("Isle search from {} within {} took {} ms ({} checked, {} found)",
                from.toShortString(), radius, (System.nanoTime() - t0) / 1_000_000L, checked, out.size());
        return out;
    }

    /**
     * Whether {@code (x, z)} sits inside a potential isle's plan radius. A plot is a
     * decision, not drawn geometry, so positions over it are plannable before any
     * isle generates. Pure seed arithmetic: never reads a chunk.
     */
    public static boolean plannedOver(ServerLevel level, int x, int z) {
        Optional<RandomSpreadStructurePlacement> placement = placement(level);
        if (placement.isEmpty()) return false;
        IsleSettings s = settings(level);
        long seed = level.getChunkSource().getGeneratorState().getLevelSeed();
        // Searches 32 blocks beyond the farthest a cluster can reach from its centre.
        for (ChunkPos c : candidates(level, new BlockPos(x, 0, z), s.maxExtent() + 32)) {
            // Cheap reach test before planning the whole cluster.
            if (!IsleLayout.withinReach(c.getMiddleBlockX(), c.getMiddleBlockZ(), x, z, s)) continue;
            boolean shrine = IsleLayout.shrineRoll(seed, c.x, c.z, s.windShrineChance());
            // Same seed and chunk give the same plan on every call.
            for (IsleLayout.Plan p : IsleLayout.plan(IsleLayout.clusterSeed(seed, c.x, c.z),
                    c.getMiddleBlockX(), c.getMiddleBlockZ(), s, shrine)) {
                // Longs, so squaring does not overflow for coordinates in the millions.
                long dx = x - p.x();
                long dz = z - p.z();
                // Three blocks of margin around each planned isle.
                long r = p.radius() + 3;
                if (dx * dx + dz * dz <= r * r) return true;
            }
        }
        return false;
    }
}
