// Stand-in for Minecraft's Mirror: a reflection of a structure.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

/** No mirror, or a mirror across the x or z axis. */
public enum Mirror implements StringRepresentable {
    NONE("none"), LEFT_RIGHT("left_right"), FRONT_BACK("front_back");

    private final String id;

    Mirror(String id) {
        this.id = id;
    }

    /** A direction reflected by this mirror. */
    public Direction mirror(Direction d) {
        if (this == FRONT_BACK && d.getAxis() == Direction.Axis.X || this == LEFT_RIGHT && d.getAxis() == Direction.Axis.Z) {
            return d.getOpposite();
        }
        return d;
    }

    @Override
    public String getSerializedName() {
        return id;
    }
}
