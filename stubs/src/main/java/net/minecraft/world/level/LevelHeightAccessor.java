// Stand-in for Minecraft's LevelHeightAccessor: the vertical extent of a level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** The build height range of a level. */
public interface LevelHeightAccessor {
    /** Number of block rows. */
    int getHeight();

    /** The lowest y that holds blocks. */
    int getMinBuildHeight();

    /** One above the highest y that holds blocks. */
    default int getMaxBuildHeight() {
        return getMinBuildHeight() + getHeight();
    }

    default int getMinSection() {
        return getMinBuildHeight() >> 4;
    }

    default int getMaxSection() {
        return ((getMaxBuildHeight() - 1) >> 4) + 1;
    }

    default int getSectionsCount() {
        return getMaxSection() - getMinSection();
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinBuildHeight() || y >= getMaxBuildHeight();
    }

    default boolean isOutsideBuildHeight(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY());
    }

    /** A fixed height range. */
    static LevelHeightAccessor create(int minBuildHeight, int height) {
        return new LevelHeightAccessor() {
            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public int getMinBuildHeight() {
                return minBuildHeight;
            }
        };
    }
}
