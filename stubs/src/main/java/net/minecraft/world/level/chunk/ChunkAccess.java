// Stand-in for Minecraft's ChunkAccess: a 16x16 column of a level.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** A chunk: its position, structure starts and inhabited time; blocks are read through its level. */
public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    private final Map<Structure, StructureStart> structureStarts = new LinkedHashMap<>();
    private long inhabitedTime;

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor heightAccessor) {
        this.chunkPos = chunkPos;
        this.levelHeightAccessor = heightAccessor;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    @Override
    public int getHeight() {
        return levelHeightAccessor.getHeight();
    }

    @Override
    public int getMinBuildHeight() {
        return levelHeightAccessor.getMinBuildHeight();
    }

    /** Ticks players have spent near the chunk. */
    public long getInhabitedTime() {
        return inhabitedTime;
    }

    public void setInhabitedTime(long ticks) {
        this.inhabitedTime = ticks;
    }

    /** Every structure that starts in this chunk. */
    public Map<Structure, StructureStart> getAllStarts() {
        return java.util.Collections.unmodifiableMap(structureStarts);
    }

    @Nullable
    public StructureStart getStartForStructure(Structure structure) {
        return structureStarts.get(structure);
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        structureStarts.put(structure, start);
    }

    /** The y of the highest block the height map counts in the column (chunk-local or world x/z; low 4 bits used). */
    public abstract int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z);

    /** Sets a block of this chunk. */
    @Nullable
    public abstract net.minecraft.world.level.block.state.BlockState setBlockState(BlockPos pos,
            net.minecraft.world.level.block.state.BlockState state, boolean moved);
}
