// Stand-in for Minecraft's StructurePiece: one part of a placed structure.
package net.minecraft.world.level.levelgen.structure;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/** A piece of a structure with its box; it writes its blocks in postProcess. */
public abstract class StructurePiece {
    protected final StructurePieceType type;
    protected BoundingBox boundingBox;
    protected int genDepth;
    @Nullable
    private Direction orientation;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    /** Reads the box ("BB"), depth ("GD") and orientation ("O") a piece tag holds. */
    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.getInt("GD"), box(tag.getIntArray("BB")));
        int o = tag.getInt("O");
        this.orientation = o == -1 ? null : Direction.from2DDataValue(o);
    }

    private static BoundingBox box(int[] a) {
        return a.length == 6 ? new BoundingBox(a[0], a[1], a[2], a[3], a[4], a[5]) : new BoundingBox(0, 0, 0, 0, 0, 0);
    }

    /** The piece as a tag: id, box, orientation, depth and its own data. */
    public final CompoundTag createTag(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = BuiltInRegistries.registry(Registries.STRUCTURE_PIECE).getKey(type);
        tag.putString("id", String.valueOf(id));
        tag.put("BB", new IntArrayTag(new int[] {boundingBox.minX(), boundingBox.minY(), boundingBox.minZ(),
                boundingBox.maxX(), boundingBox.maxY(), boundingBox.maxZ()}));
        tag.putInt("O", orientation == null ? -1 : orientation.get2DDataValue());
        tag.putInt("GD", genDepth);
        addAdditionalSaveData(context, tag);
        return tag;
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    /** Writes the part of the piece that falls in the box (one chunk's worth). */
    public abstract void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                                     RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot);

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public int getGenDepth() {
        return genDepth;
    }

    public StructurePieceType getType() {
        return type;
    }

    @Nullable
    public Direction getOrientation() {
        return orientation;
    }

    public void setOrientation(@Nullable Direction orientation) {
        this.orientation = orientation;
    }

    /** Whether the piece lies within {@code distance} blocks of the chunk. */
    public boolean isCloseToChunk(ChunkPos pos, int distance) {
        int x = pos.getMinBlockX();
        int z = pos.getMinBlockZ();
        return boundingBox.intersects(x - distance, z - distance, x + 15 + distance, z + 15 + distance);
    }

    /** The piece's reference point (its box's low corner). */
    public BlockPos getLocatorPosition() {
        return new BlockPos(boundingBox.minX(), boundingBox.minY(), boundingBox.minZ());
    }

    public void move(int dx, int dy, int dz) {
        boundingBox.move(dx, dy, dz);
    }
}
