package dev.vellelio.core.isles;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The Drifting Isles structure: one procedural cluster per qualifying chunk.
 *
 * <p>Terrain is sampled with {@code Heightmap.Types.WORLD_SURFACE_WG}; the generation stub is
 * anchored at the top of the main isle and every isle of the cluster becomes an {@link IslePiece}.
 */
public final class DriftingIsleStructure extends Structure {

    public static final MapCodec<DriftingIsleStructure> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Structure.settingsCodec(i),
            IsleCodecs.SETTINGS.forGetter(DriftingIsleStructure::isles)
    ).apply(i, DriftingIsleStructure::new));

    private final IsleSettings isles;

    public DriftingIsleStructure(Structure.StructureSettings settings, IsleSettings isles) {
        super(settings);
        this.isles = isles;
    }

    public IsleSettings isles() {
        return isles;
    }

    /**
     * The deterministic cluster for a chunk: shrine roll, planning around the chunk centre and
     * vertical placement against the given terrain.
     */
    public static List<IsleSpec> cluster(long worldSeed, ChunkPos chunk, IsleSettings s,
                                         IsleLayout.HeightSampler terrain) {
        // The shrine roll and the cluster seed depend only on the world seed and the chunk, so a
        // chunk always yields the same cluster. Planning is centred on the chunk's middle block.
        boolean shrine = IsleLayout.shrineRoll(worldSeed, chunk.x, chunk.z, s.windShrineChance());
        List<IsleLayout.Plan> plan = IsleLayout.plan(
                IsleLayout.clusterSeed(worldSeed, chunk.x, chunk.z),
                chunk.getMiddleBlockX(), chunk.getMiddleBlockZ(), s, shrine);
        return IsleLayout.resolve(plan, s, terrain);
    }

    @Override
    protected java.util.Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext ctx) {
        // Ground is read from the worldgen surface heightmap, so it reflects terrain before any
        // structure blocks exist.
        IsleLayout.HeightSampler terrain = (x, z) ->
                ctx.chunkGenerator().getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                        ctx.heightAccessor(), ctx.randomState());

        List<IsleSpec> specs = cluster(ctx.seed(), ctx.chunkPos(), isles, terrain);
        // An empty list means the main isle did not fit above the terrain clearance and below
        // top_y.max, so no structure starts in this chunk.
        if (specs.isEmpty()) return java.util.Optional.empty();
        // The first spec, the main isle as planned, anchors the stub at its centre and top plane.
        IsleSpec main = specs.get(0);
        return java.util.Optional.of(new Structure.GenerationStub(
                new BlockPos(main.x(), main.top(), main.z()), b -> {
                    // Each isle, satellites included, becomes its own piece with its own bounding
                    // box.
                    for (IsleSpec s : specs) b.addPiece(new IslePiece(s));
                }));
    }

    @Override
    public StructureType<?> type() {
        return IsleRegistry.DRIFTING_ISLE.get();
    }
}
