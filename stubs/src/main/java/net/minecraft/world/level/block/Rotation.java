// Stand-in for Minecraft's Rotation: a quarter-turn rotation about the y axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

/** A rotation by a multiple of 90 degrees clockwise (seen from above). */
public enum Rotation implements StringRepresentable {
    NONE("none"), CLOCKWISE_90("clockwise_90"), CLOCKWISE_180("180"), COUNTERCLOCKWISE_90("counterclockwise_90");

    private final String id;

    Rotation(String id) {
        this.id = id;
    }

    /** This rotation followed by another. */
    public Rotation getRotated(Rotation other) {
        return values()[(ordinal() + other.ordinal()) % 4];
    }

    /** A horizontal direction turned by this rotation; vertical directions stay. */
    public Direction rotate(Direction d) {
        if (d.getAxis() == Direction.Axis.Y) {
            return d;
        }
        return switch (this) {
            case NONE -> d;
            case CLOCKWISE_90 -> d.getClockWise();
            case CLOCKWISE_180 -> d.getOpposite();
            case COUNTERCLOCKWISE_90 -> d.getCounterClockWise();
        };
    }

    @Override
    public String getSerializedName() {
        return id;
    }
}
