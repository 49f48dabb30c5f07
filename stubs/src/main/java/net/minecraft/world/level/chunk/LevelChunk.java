// Stand-in for Minecraft's LevelChunk: a chunk of a live level.
package net.minecraft.world.level.chunk;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

/** A chunk of a level; a view of the level's store for its 16x16 columns. */
public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // This stub reads the level at the given position directly, while Minecraft looks it up in
        // the chunk's own sections.
        return level.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return level.getFluidState(pos);
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    @Nullable
    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean moved) {
        // Minecraft returns null when the new state equals the old one.
        BlockState old = level.getBlockState(pos);
        return level.setBlock(pos, state, Block.UPDATE_CLIENTS | (moved ? Block.UPDATE_MOVE_BY_PISTON : 0)) ? old : null;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return level.getHeight(type, chunkPos.getBlockX(x & 15), chunkPos.getBlockZ(z & 15)) - 1;
    }

    /** The block entities in this chunk by position. */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return level.blockEntitiesIn(chunkPos.x, chunkPos.z);
    }
}
