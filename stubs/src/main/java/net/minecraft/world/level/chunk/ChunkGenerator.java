// Stand-in for Minecraft's ChunkGenerator: a level's terrain generator.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/** Makes terrain. The stand-in generates none; its generator answers heights from the level as it stands. */
public abstract class ChunkGenerator {
    /** The terrain height (one above the top block of the map's kind) the generator gives the column. */
    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random);

    public abstract int getSeaLevel();

    public abstract int getMinY();

    public int getGenDepth() {
        return 384;
    }
}
