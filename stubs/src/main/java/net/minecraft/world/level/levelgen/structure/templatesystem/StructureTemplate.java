// Stand-in for Minecraft's StructureTemplate: a saved block structure (read from .nbt).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** A template: its size and blocks (entities are not kept). */
public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;

    public Vec3i getSize() {
        return size;
    }

    /** The size after a rotation (x and z swap for quarter turns). */
    public Vec3i getSize(Rotation rotation) {
        return rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90
                ? new Vec3i(size.getZ(), size.getY(), size.getX()) : size;
    }

    /** Where a template-relative position lands after the settings' mirror and rotation. */
    public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos pos) {
        return transform(pos, settings.getMirror(), settings.getRotation(), settings.getRotationPivot());
    }

    /** A template-relative position mirrored and turned about the pivot. */
    public static BlockPos transform(BlockPos target, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = target.getX();
        int y = target.getY();
        int z = target.getZ();
        boolean mirrored = true;
        switch (mirror) {
            case LEFT_RIGHT -> z = -z;
            case FRONT_BACK -> x = -x;
            default -> mirrored = false;
        }
        int px = pivot.getX();
        int pz = pivot.getZ();
        return switch (rotation) {
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            default -> mirrored ? new BlockPos(x, y, z) : target;
        };
    }

    /** The box the template fills when placed at the position. */
    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos startPos) {
        return getBoundingBox(startPos, settings.getRotation(), settings.getRotationPivot(), settings.getMirror());
    }

    public BoundingBox getBoundingBox(BlockPos startPos, Rotation rotation, BlockPos pivot, Mirror mirror) {
        Vec3i last = size.offset(-1, -1, -1);
        BlockPos a = transform(BlockPos.ZERO, mirror, rotation, pivot);
        BlockPos b = transform(BlockPos.ZERO.offset(last), mirror, rotation, pivot);
        return BoundingBox.fromCorners(a, b).move(startPos);
    }

    /** The blocks of that kind, at their placed positions for a template at {@code pos}. */
    public List<StructureBlockInfo> filterBlocks(BlockPos pos, StructurePlaceSettings settings, Block block) {
        return filterBlocks(pos, settings, block, true);
    }

    public List<StructureBlockInfo> filterBlocks(BlockPos pos, StructurePlaceSettings settings, Block block, boolean relative) {
        List<StructureBlockInfo> out = new ArrayList<>();
        BoundingBox box = settings.getBoundingBox();
        for (StructureBlockInfo info : blocks) {
            BlockPos at = relative ? calculateRelativePosition(settings, info.pos()).offset(pos) : info.pos();
            if ((box == null || box.isInside(at)) && info.state().is(block)) {
                // This stub returns the state unturned, while the game returns it rotated by the
                // settings' rotation.
                out.add(new StructureBlockInfo(at, info.state(), info.nbt()));
            }
        }
        return out;
    }

    /**
     * Places the blocks (turned and mirrored by the settings, run through its processors, clipped to its box) with
     * {@code offset} as the template origin; block entity data is loaded into the new block entities.
     */
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        if (blocks.isEmpty()) {
            return false;
        }
        BoundingBox box = settings.getBoundingBox();
        for (StructureBlockInfo original : blocks) {
            BlockPos at = calculateRelativePosition(settings, original.pos()).offset(offset);
            StructureBlockInfo info = new StructureBlockInfo(at, original.state(), original.nbt());
            for (StructureProcessor p : settings.getProcessors()) {
                if (info == null) {
                    break;
                }
                info = p.processBlock(level, offset, pivot, original, info, settings);
            }
            if (info == null || box != null && !box.isInside(info.pos())) {
                continue;
            }
            BlockState state = info.state().mirror(settings.getMirror()).rotate(settings.getRotation());
            // This stub never uses the random argument. The game draws a loot table seed from it
            // for container block entities. Before placing a block that has data, the game also
            // clears the old block entity. It also fixes fluids and neighbour shapes, and places
            // entities.
            if (level.setBlock(info.pos(), state, flags) && info.nbt() != null) {
                BlockEntity be = level.getBlockEntity(info.pos());
                if (be != null) {
                    CompoundTag tag = info.nbt().copy();
                    tag.putInt("x", info.pos().getX());
                    tag.putInt("y", info.pos().getY());
                    tag.putInt("z", info.pos().getZ());
                    be.loadWithComponents(tag, level.registryAccess());
                }
            }
        }
        return true;
    }

    /** Reads the template format: size, palette (or the first of palettes) and blocks. */
    public void load(HolderLookup<Block> blockLookup, CompoundTag tag) {
        blocks.clear();
        ListTag sizeTag = tag.getList("size", Tag.TAG_INT);
        size = sizeTag.size() == 3 ? new Vec3i(sizeTag.getInt(0), sizeTag.getInt(1), sizeTag.getInt(2)) : Vec3i.ZERO;
        // This stub keeps only the first palette. The game keeps all of them and picks one per
        // placement.
        ListTag paletteTag = tag.contains("palettes", Tag.TAG_LIST)
                ? tag.getList("palettes", Tag.TAG_LIST).getList(0) : tag.getList("palette", Tag.TAG_COMPOUND);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) {
            palette.add(NbtUtils.readBlockState(blockLookup, paletteTag.getCompound(i)));
        }
        ListTag blockList = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag b = blockList.getCompound(i);
            ListTag p = b.getList("pos", Tag.TAG_INT);
            int index = b.getInt("state");
            // This stub drops such blocks, while the game reads an out-of-range state index as
            // air.
            if (p.size() != 3 || index < 0 || index >= palette.size()) {
                continue;
            }
            BlockPos pos = new BlockPos(p.getInt(0), p.getInt(1), p.getInt(2));
            // This stub keeps blocks in file order. The game sorts them by height and places full
            // blocks, then other blocks, then blocks with data.
            blocks.add(new StructureBlockInfo(pos, palette.get(index), b.contains("nbt", Tag.TAG_COMPOUND) ? b.getCompound("nbt") : null));
        }
    }

    /** Writes the template format. */
    public CompoundTag save(CompoundTag tag) {
        List<BlockState> palette = new ArrayList<>();
        ListTag blockList = new ListTag();
        for (StructureBlockInfo info : blocks) {
            int index = palette.indexOf(info.state());
            if (index < 0) {
                index = palette.size();
                palette.add(info.state());
            }
            CompoundTag b = new CompoundTag();
            b.put("pos", intList(info.pos().getX(), info.pos().getY(), info.pos().getZ()));
            b.putInt("state", index);
            if (info.nbt() != null) {
                b.put("nbt", info.nbt());
            }
            blockList.add(b);
        }
        ListTag paletteTag = new ListTag();
        palette.forEach(s -> paletteTag.add(NbtUtils.writeBlockState(s)));
        // The game's save also writes an entities list and the data version, and uses palettes
        // when it has more than one.
        tag.put("size", intList(size.getX(), size.getY(), size.getZ()));
        tag.put("palette", paletteTag);
        tag.put("blocks", blockList);
        return tag;
    }

    private static ListTag intList(int... values) {
        ListTag list = new ListTag();
        for (int v : values) {
            list.add(IntTag.valueOf(v));
        }
        return list;
    }

    /** One block of a template: position, state and block entity data. */
    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
    }
}
