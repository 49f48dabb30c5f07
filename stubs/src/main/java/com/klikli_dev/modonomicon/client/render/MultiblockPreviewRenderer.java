// Stand-in for Modonomicon's MultiblockPreviewRenderer: the ghost of a multiblock shown in the world (nothing is drawn).
package com.klikli_dev.modonomicon.client.render;

import com.klikli_dev.modonomicon.api.multiblock.Multiblock;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Rotation;

/** The preview state: which multiblock, its name, and where it is anchored. */
public final class MultiblockPreviewRenderer {
    @Nullable
    private static Multiblock multiblock;
    private static Component name = Component.empty();
    @Nullable
    private static BlockPos pos;
    private static Rotation facingRotation = Rotation.NONE;

    private MultiblockPreviewRenderer() {
    }

    /** Shows a multiblock (null hides it); the preview follows the player until anchored. */
    public static void setMultiblock(@Nullable Multiblock multiblock, Component name, boolean flip) {
        MultiblockPreviewRenderer.multiblock = multiblock;
        MultiblockPreviewRenderer.name = name;
        MultiblockPreviewRenderer.pos = null;
    }

    /** Fixes the preview at a position and rotation. */
    public static void anchorTo(BlockPos target, Rotation rotation) {
        pos = target;
        facingRotation = rotation;
    }

    @Nullable
    public static Multiblock getMultiblock() {
        return multiblock;
    }

    public static Component getName() {
        return name;
    }

    @Nullable
    public static BlockPos getAnchor() {
        return pos;
    }

    public static Rotation getRotation() {
        return facingRotation;
    }
}
