// Stand-in for Ponder's SceneBuildingUtil: selections, grid positions and vectors for scene code.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** Helpers for scene code. */
public class SceneBuildingUtil {
    private final SelectionUtil select = new SelectionUtil();
    private final PositionUtil grid = new PositionUtil();
    private final VectorUtil vector = new VectorUtil();

    public SelectionUtil select() {
        return select;
    }

    public PositionUtil grid() {
        return grid;
    }

    public VectorUtil vector() {
        return vector;
    }

    /** Selections. */
    public static class SelectionUtil {
        public Selection fromTo(int x1, int y1, int z1, int x2, int y2, int z2) {
            return Selection.fromTo(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2));
        }

        public Selection fromTo(BlockPos a, BlockPos b) {
            return Selection.fromTo(a, b);
        }

        public Selection position(int x, int y, int z) {
            return position(new BlockPos(x, y, z));
        }

        public Selection position(BlockPos pos) {
            return Selection.fromTo(pos, pos);
        }
    }

    /** Grid positions. */
    public static class PositionUtil {
        public BlockPos at(int x, int y, int z) {
            return new BlockPos(x, y, z);
        }
    }

    /** Vectors. */
    public static class VectorUtil {
        public Vec3 of(double x, double y, double z) {
            return new Vec3(x, y, z);
        }

        public Vec3 centerOf(BlockPos pos) {
            return Vec3.atCenterOf(pos);
        }

        public Vec3 topOf(BlockPos pos) {
            return blockSurface(pos, Direction.UP);
        }

        /** The centre of the block's face on that side. */
        public Vec3 blockSurface(BlockPos pos, Direction side) {
            return Vec3.atCenterOf(pos).add(side.getStepX() * 0.5, side.getStepY() * 0.5, side.getStepZ() * 0.5);
        }
    }
}
