// Stand-in for Minecraft's StructureManager: the structure starts of a level.
package net.minecraft.world.level;

import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/** Finds structure starts in a level's chunks. Nothing generates them in the stand-in; they are only ever set. */
public class StructureManager {
    private final LevelReader level;

    public StructureManager(LevelReader level) {
        this.level = level;
    }

    /** Whether the structure starts in the chunk, from the starts the chunk holds. */
    public StructureCheckResult checkStructurePresence(ChunkPos pos, Structure structure, StructurePlacement placement,
                                                       boolean skipKnownStructures) {
        StructureStart start = level.getChunk(pos.x, pos.z).getStartForStructure(structure);
        return start != null && start.isValid() ? StructureCheckResult.START_PRESENT : StructureCheckResult.START_NOT_PRESENT;
    }

    /** The start of the structure held by the chunk, or null. */
    @Nullable
    public StructureStart getStartForStructure(SectionPos pos, Structure structure, ChunkAccess chunk) {
        return chunk.getStartForStructure(structure);
    }

    /** Records that a chunk refers to the start. */
    public void addReference(StructureStart start) {
        start.addReference();
    }

    /** A start of the structure with a piece holding the position, or {@link StructureStart#INVALID_START}. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
        return getStructureWithPieceAt(pos, s -> s == structure);
    }

    /** A start of a structure of the tag with a piece holding the position, or {@link StructureStart#INVALID_START}. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
        var registry = level.registryAccess().registry(Registries.STRUCTURE);
        return getStructureWithPieceAt(pos, s -> registry.isPresent() && registry.get().wrapAsHolder(s).is(tag));
    }

    private StructureStart getStructureWithPieceAt(BlockPos pos, Predicate<Structure> wanted) {
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                ChunkAccess chunk = level.getChunk(SectionPos.blockToSectionCoord(pos.getX()) + dx,
                        SectionPos.blockToSectionCoord(pos.getZ()) + dz);
                for (Map.Entry<Structure, StructureStart> e : chunk.getAllStarts().entrySet()) {
                    StructureStart start = e.getValue();
                    if (wanted.test(e.getKey()) && start.isValid() && start.getBoundingBox().isInside(pos)) {
                        for (StructurePiece piece : start.getPieces()) {
                            if (piece.getBoundingBox().isInside(pos)) {
                                return start;
                            }
                        }
                    }
                }
            }
        }
        return StructureStart.INVALID_START;
    }
}
