// Stand-in for TFC's ChunkData: climate data of one chunk.
package net.dries007.tfc.world.chunkdata;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

/** A chunk's data; one sea-level temperature for the whole chunk here. */
public class ChunkData {
    private final ChunkPos pos;
    private final float averageSeaLevelTemp;

    public ChunkData(ChunkPos pos, float averageSeaLevelTemp) {
        this.pos = pos;
        this.averageSeaLevelTemp = averageSeaLevelTemp;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public float getAverageSeaLevelTemp(BlockPos pos) {
        return averageSeaLevelTemp;
    }
}
