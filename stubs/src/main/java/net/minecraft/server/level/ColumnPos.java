// Stand-in for Minecraft's ColumnPos: an x/z column of blocks.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

/** A block column. */
public record ColumnPos(int x, int z) {
    public ChunkPos toChunkPos() {
        return new ChunkPos(x >> 4, z >> 4);
    }

    public long toLong() {
        return asLong(x, z);
    }

    public static long asLong(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    public static int getX(long packed) {
        return (int) (packed & 0xFFFFFFFFL);
    }

    public static int getZ(long packed) {
        return (int) (packed >>> 32 & 0xFFFFFFFFL);
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
