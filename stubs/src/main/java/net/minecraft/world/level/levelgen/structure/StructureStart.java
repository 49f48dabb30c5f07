// Stand-in for Minecraft's StructureStart: a structure placed from one chunk.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

/** One placed structure: its pieces and bounds. */
public final class StructureStart {
    /** The start of no structure. */
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, new PiecesContainer(List.of()));

    @Nullable
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final PiecesContainer pieces;
    private int references;

    public StructureStart(@Nullable Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieces = pieces;
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    public List<StructurePiece> getPieces() {
        return pieces.pieces();
    }

    /**
     * This stub works the box out from the pieces on every call. The game caches it and lets the
     * structure widen it for terrain adaptation.
     */
    public BoundingBox getBoundingBox() {
        return pieces.calculateBoundingBox();
    }

    @Nullable
    public Structure getStructure() {
        return structure;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    public int getReferences() {
        return references;
    }

    public void addReference() {
        references++;
    }
}
