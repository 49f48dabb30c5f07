// Stand-in for Minecraft's Shapes: makers of voxel shapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

/** Common shapes and shape arithmetic (union only). */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    /** A shape that holds everything. */
    public static final VoxelShape INFINITY = new VoxelShape(List.of(AABB.INFINITE));

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /** A box in block units (0..1). */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return create(new AABB(x1, y1, z1, x2, y2, z2));
    }

    public static VoxelShape create(AABB box) {
        return new VoxelShape(List.of(box));
    }

    /** The union of two shapes. */
    public static VoxelShape or(VoxelShape a, VoxelShape b) {
        List<AABB> boxes = new ArrayList<>(a.toAabbs());
        boxes.addAll(b.toAabbs());
        return new VoxelShape(boxes);
    }

    /** The union of several shapes. */
    public static VoxelShape or(VoxelShape a, VoxelShape... others) {
        VoxelShape out = a;
        for (VoxelShape s : others) {
            out = or(out, s);
        }
        return out;
    }
}
