// Stand-in for TFC's ChunkDataGenerator: makes a chunk's data without the chunk.
package net.dries007.tfc.world.chunkdata;

import net.minecraft.world.level.ChunkPos;

/** Generates chunk data. */
public interface ChunkDataGenerator {
    ChunkData createAndGenerate(ChunkPos pos);
}
