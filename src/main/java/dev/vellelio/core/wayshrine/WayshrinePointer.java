package dev.vellelio.core.wayshrine;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.isles.IsleSearch;
import dev.vellelio.core.isles.IsleService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType;

/**
 * The Wayshrine pointer: finds Wayshrines of a type by enumerating their structure's
 * placement grid (the Wind Shrine through the isles), and speaks the clue a lit Wayshrine
 * gives: where the nearest unlit Wayshrine of an open type lies. Searches are cached per
 * server, per type and 128-block region.
 */
public final class WayshrinePointer {
    /** A found Wayshrine: its core (or its structure's centre) and its type. */
    public record Target(BlockPos pos, String type) {}

    /** One Wayshrine the census counted, with its distance from the spawn. */
    public record Census(String type, BlockPos pos, double distance) {}

    /** A record this close (XZ) to a found position is that Wayshrine. */
    static final int SAME_SHRINE = 8;

    private static final String[] DIRECTIONS = {"north", "north_east", "east", "south_east",
            "south", "south_west", "west", "north_west"};

    private static final Map<String, Optional<Target>> CACHE = new HashMap<>();

    private WayshrinePointer() {}

    /** Forgets the cached searches. */
    public static void clear() {
        CACHE.clear();
    }

    /**
     * The nearest Wayshrine of {@code type} within the pointer's reach of {@code from};
     * with {@code skipLit}, Wayshrines already lit are passed over.
     */
    public static Optional<Target> search(ServerLevel level, BlockPos from, String type, boolean skipLit) {
        int reach = ServerConfig.wayshrinePointerRadiusChunks() * 16;
        Predicate<BlockPos> skip = skipLit ? p -> lit(level.getServer(), p) : p -> false;
        if (type.equals(WayshrinePlacement.ISLE_TYPE)) {
            return IsleService.nearestShrine(level, from, reach, skip).map(p -> new Target(p, type));
        }
        Optional<Holder.Reference<Structure>> structure = structure(level, type);
        Optional<RandomSpreadStructurePlacement> spread = structure.flatMap(h -> IsleSearch.placement(level, h));
        if (spread.isEmpty()) return Optional.empty();
        ChunkGeneratorStructureState state = level.getChunkSource().getGeneratorState();
        StructureManager structures = level.structureManager();
        for (ChunkPos c : IsleSearch.candidates(state.getLevelSeed(), spread.get(), from, reach)) {
            if (!spread.get().isStructureChunk(state, c.x, c.z)
                    || structures.checkStructurePresence(c, structure.get().value(), spread.get(), false)
                    == StructureCheckResult.START_NOT_PRESENT) {
                continue;
            }
            ChunkAccess chunk = level.getChunk(c.x, c.z, ChunkStatus.STRUCTURE_STARTS);
            StructureStart start = structures.getStartForStructure(SectionPos.bottomOf(chunk), structure.get().value(), chunk);
            if (start == null || !start.isValid()) continue;
            BoundingBox box = start.getBoundingBox();
            BlockPos pos = new BlockPos(box.getCenter().getX(), box.minY(), box.getCenter().getZ());
            if (!skip.test(pos)) return Optional.of(new Target(pos, type));
        }
        return Optional.empty();
    }

    /**
     * Every ground Wayshrine whose structure may start within {@code radius} of the spawn,
     * nearest first, on the shipped placement grid or, with a {@code spacing}, on a grid of
     * that spacing and separation. Only the structure checks run; no chunk is generated.
     */
    public static List<Census> census(ServerLevel level, BlockPos spawn, int radius, int spacing, int separation) {
        List<Census> out = new ArrayList<>();
        ChunkGeneratorStructureState state = level.getChunkSource().getGeneratorState();
        StructureManager structures = level.structureManager();
        for (String type : WayshrineDataLoader.current().types().keySet()) {
            if (type.equals(WayshrinePlacement.ISLE_TYPE)) continue;
            Optional<Holder.Reference<Structure>> structure = structure(level, type);
            if (structure.isEmpty()) continue;
            Optional<RandomSpreadStructurePlacement> spread = spacing > 0
                    ? Optional.of(new RandomSpreadStructurePlacement(spacing, separation, RandomSpreadType.LINEAR,
                            Math.abs(type.hashCode())))
                    : IsleSearch.placement(level, structure.get());
            if (spread.isEmpty()) continue;
            for (ChunkPos c : IsleSearch.candidates(state.getLevelSeed(), spread.get(), spawn, radius)) {
                if (spread.get().isStructureChunk(state, c.x, c.z)
                        && structures.checkStructurePresence(c, structure.get().value(), spread.get(), false)
                        != StructureCheckResult.START_NOT_PRESENT) {
                    out.add(new Census(type, c.getMiddleBlockPosition(level.getSeaLevel()), IsleSearch.distance(spawn, c)));
                }
            }
        }
        out.sort(Comparator.comparingDouble(Census::distance));
        return out;
    }

    /**
     * The clue of a lit Wayshrine: where the nearest unlit Wayshrine of a type the current
     * Age opens lies from the player. {@code fresh} searches again instead of using the cache.
     */
    public static Component line(MinecraftServer server, ServerPlayer player, boolean fresh) {
        ServerLevel overworld = server.overworld();
        Target best = null;
        if (player.level().dimension() == Level.OVERWORLD) {
            BlockPos from = player.blockPosition();
            AgeId age = WayshrineService.currentAge(server);
            for (WayshrineData.Type t : WayshrineDataLoader.current().types().values()) {
                if (t.minAge().ordinal() > age.ordinal()) continue;
                Optional<Target> found = cached(overworld, from, t.id(), fresh);
                if (found.isPresent() && (best == null
                        || horizontal(from, found.get().pos()) < horizontal(from, best.pos()))) {
                    best = found.get();
                }
            }
        }
        if (best == null) {
            return Component.translatableWithFallback("vellelio.wayshrine.pointer.none",
                    "No unlit Wayshrine stirs within reach.");
        }
        WayshrineSavedData.get(server).addFound(new WayshrineSavedData.Found(best.pos(), best.type()));
        BlockPos from = player.blockPosition();
        int dx = best.pos().getX() - from.getX();
        int dz = best.pos().getZ() - from.getZ();
        String dir = DIRECTIONS[Math.floorMod(Math.round((float) (Math.atan2(dx, -dz) / (Math.PI / 4))), 8)];
        return Component.translatableWithFallback("vellelio.wayshrine.pointer", "%s lies to the %s, %s blocks away",
                WayshrineService.typeName(best.type()),
                Component.translatableWithFallback("vellelio.direction." + dir, dir.replace('_', '-')),
                (int) horizontal(from, best.pos()));
    }

    private static Optional<Target> cached(ServerLevel level, BlockPos from, String type, boolean fresh) {
        String key = type + "@" + (from.getX() >> 7) + "," + (from.getZ() >> 7);
        Optional<Target> hit = CACHE.get(key);
        if (fresh || hit == null || hit.filter(t -> lit(level.getServer(), t.pos())).isPresent()) {
            hit = search(level, from, type, true);
            CACHE.put(key, hit);
        }
        return hit;
    }

    /** Whether a lit Wayshrine is recorded at (or right by) this overworld position. */
    static boolean lit(MinecraftServer server, BlockPos pos) {
        for (WayshrineSavedData.Record r : WayshrineSavedData.get(server).records()) {
            if (r.lit() && r.where().dimension() == Level.OVERWORLD
                    && horizontal(pos, r.where().pos()) <= SAME_SHRINE) {
                return true;
            }
        }
        return false;
    }

    private static Optional<Holder.Reference<Structure>> structure(ServerLevel level, String type) {
        ResourceKey<Structure> key = ResourceKey.create(Registries.STRUCTURE,
                ResourceLocation.fromNamespaceAndPath("vellelio", "wayshrine/" + type));
        return level.registryAccess().registry(Registries.STRUCTURE).flatMap(r -> r.getHolder(key));
    }

    private static double horizontal(BlockPos a, BlockPos b) {
        return Math.hypot(a.getX() - b.getX(), a.getZ() - b.getZ());
    }
}
