// Stand-in for Minecraft's Coordinates: a parsed position argument, resolved against the source.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** A position as typed, with "~" parts relative to the command's source. */
public interface Coordinates {
    Vec3 getPosition(CommandSourceStack source);

    /** The block holding the position. */
    default BlockPos getBlockPos(CommandSourceStack source) {
        return BlockPos.containing(getPosition(source));
    }

    boolean isXRelative();

    boolean isYRelative();

    boolean isZRelative();
}
