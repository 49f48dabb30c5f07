// Stand-in for Minecraft's Structure: a kind of structure world generation can place.
package net.minecraft.world.level.levelgen.structure;

import java.util.Optional;
import java.util.function.Consumer;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** A structure: its settings, where it starts in a chunk and its type. */
public abstract class Structure {
    /** A structure of any registered type, named by its "type" (data/&lt;ns&gt;/worldgen/structure/). */
    public static final Codec<Structure> DIRECT_CODEC = BuiltInRegistries.registry(Registries.STRUCTURE_TYPE).byNameCodec()
            .dispatch(Structure::type, StructureType::codec);

    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    /** The settings field of a structure's record codec. */
    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> instance) {
        return StructureSettings.CODEC.forGetter(s -> s.settings);
    }

    public HolderSet<Biome> biomes() {
        return settings.biomes();
    }

    public GenerationStep.Decoration step() {
        return settings.step();
    }

    /** Runs the structure's own placement for a chunk: its start, or an invalid start. */
    public StructureStart generate(GenerationContext ctx, int references) {
        Optional<GenerationStub> stub = findGenerationPoint(ctx);
        if (stub.isEmpty()) {
            return StructureStart.INVALID_START;
        }
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        stub.get().generator().accept(builder);
        StructureStart start = new StructureStart(this, ctx.chunkPos(), references, builder.build());
        return start.isValid() ? start : StructureStart.INVALID_START;
    }

    /** Where in the chunk the structure starts and how its pieces are made, if it starts there. */
    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext ctx);

    public abstract StructureType<?> type();

    /** The settings every structure has (here its biomes and step). */
    public record StructureSettings(HolderSet<Biome> biomes, GenerationStep.Decoration step) {
        /** The settings' fields: the step (surface_structures when absent); biome lists are not resolved by the stand-in. */
        public static final MapCodec<StructureSettings> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                GenerationStep.Decoration.CODEC.optionalFieldOf("step", GenerationStep.Decoration.SURFACE_STRUCTURES)
                        .forGetter(StructureSettings::step))
                .apply(i, step -> new StructureSettings(HolderSet.direct(), step)));
    }

    /** What a structure's placement reads. */
    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, RandomState randomState,
                                    StructureTemplateManager structureTemplateManager, long seed, ChunkPos chunkPos,
                                    LevelHeightAccessor heightAccessor) {
    }

    /** A start position and the maker of the pieces. */
    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
