package dev.vellelio.core.compat.create;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Reads a kinetic block entity's speed. */
public final class CreateKinetics {

    private CreateKinetics() {}

    /** |RPM| of a kinetic Block Entity; 0 when the position holds none. */
    public static double speed(Level level, BlockPos pos) {
        // getSpeed is signed by direction, so both rotations report the same speed.
        return level.getBlockEntity(pos) instanceof KineticBlockEntity k
                ? Math.abs(k.getSpeed()) : 0;
    }
}
