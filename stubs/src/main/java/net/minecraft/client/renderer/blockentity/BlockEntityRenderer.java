// Stand-in for Minecraft's BlockEntityRenderer (with NeoForge's render bounding box).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

/** Draws block entities of a type. */
public interface BlockEntityRenderer<T extends BlockEntity> {
    /** Draws one block entity with the pose at its block's origin. */
    void render(T blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight,
            int packedOverlay);

    /** Whether to draw it even when its block is off screen. */
    default boolean shouldRenderOffScreen(T blockEntity) {
        return false;
    }

    /** How far away it is still drawn, in blocks. */
    default int getViewDistance() {
        return 64;
    }

    /** The box that must be in view for it to be drawn. */
    default AABB getRenderBoundingBox(T blockEntity) {
        return new AABB(blockEntity.getBlockPos());
    }
}
