// Stand-in for Minecraft's ChunkPos: the position of a 16x16 column of blocks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

/** A chunk position. */
public class ChunkPos {
    /** A position no chunk has. */
    public static final long INVALID_CHUNK_POS = asLong(1875066, 1875066);
    public static final ChunkPos ZERO = new ChunkPos(0, 0);

    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    public ChunkPos(long packed) {
        this(getX(packed), getZ(packed));
    }

    /** The chunk of a block position. */
    public static long asLong(BlockPos pos) {
        return asLong(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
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

    public long toLong() {
        return asLong(x, z);
    }

    public int getMinBlockX() {
        return SectionPos.sectionToBlockCoord(x);
    }

    public int getMinBlockZ() {
        return SectionPos.sectionToBlockCoord(z);
    }

    public int getMaxBlockX() {
        return SectionPos.sectionToBlockCoord(x, 15);
    }

    public int getMaxBlockZ() {
        return SectionPos.sectionToBlockCoord(z, 15);
    }

    public int getMiddleBlockX() {
        return SectionPos.sectionToBlockCoord(x, 8);
    }

    public int getMiddleBlockZ() {
        return SectionPos.sectionToBlockCoord(z, 8);
    }

    public int getBlockX(int offset) {
        return SectionPos.sectionToBlockCoord(x, offset);
    }

    public int getBlockZ(int offset) {
        return SectionPos.sectionToBlockCoord(z, offset);
    }

    /** The block at the chunk's middle at the height. */
    public BlockPos getMiddleBlockPosition(int y) {
        return new BlockPos(getMiddleBlockX(), y, getMiddleBlockZ());
    }

    /** The block at the chunk's low corner. */
    public BlockPos getWorldPosition() {
        return new BlockPos(getMinBlockX(), 0, getMinBlockZ());
    }

    public BlockPos getBlockAt(int dx, int y, int dz) {
        return new BlockPos(getBlockX(dx), y, getBlockZ(dz));
    }

    /** The larger of the x and z distances, in chunks. */
    public int getChessboardDistance(ChunkPos other) {
        return Math.max(Math.abs(x - other.x), Math.abs(z - other.z));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ChunkPos c && c.x == x && c.z == z;
    }

    @Override
    public int hashCode() {
        return 1664525 * x + 1013904223 ^ 1664525 * (z ^ -559038737) + 1013904223;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
