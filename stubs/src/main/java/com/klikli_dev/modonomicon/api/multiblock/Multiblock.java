// Stand-in for Modonomicon's Multiblock: a structure pattern checked in the world.
package com.klikli_dev.modonomicon.api.multiblock;

import com.mojang.datafixers.util.Pair;

import java.util.Collection;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;

/** A multiblock: cells around a centre ('0'), tested at a position and rotation. */
public interface Multiblock {
    ResourceLocation getId();

    /** The type, e.g. {@code modonomicon:dense}. */
    ResourceLocation getType();

    /** True when only {@link Rotation#NONE} is tried. */
    boolean isSymmetrical();

    /** The pattern's size: x = row length, y = layers, z = rows per layer. */
    Vec3i getSize();

    /**
     * Every cell placed in the world: the pattern's origin in world coordinates, and one result per cell.
     * With {@code disableOffset} the anchor is the pattern's origin, else its centre cell.
     */
    Pair<BlockPos, Collection<SimulateResult>> simulate(Level level, BlockPos anchor, Rotation rotation,
                                                        boolean forView, boolean disableOffset);

    /** The first rotation at which the whole pattern matches around the centre, or null. */
    @Nullable
    Rotation validate(Level level, BlockPos center);

    /** True when every cell matches around the centre at that rotation. */
    boolean validate(Level level, BlockPos center, Rotation rotation);

    /** One cell (pattern coordinates) tested against the world, the pattern's origin at {@code start}. */
    boolean test(Level level, BlockPos start, int x, int y, int z, Rotation rotation);

    /** One placed cell. */
    interface SimulateResult {
        BlockPos getWorldPosition();

        StateMatcher getStateMatcher();

        /** The cell's pattern character. */
        Character getCharacter();

        /** True when the world's state here matches. */
        boolean test(Level level, Rotation rotation);
    }
}
