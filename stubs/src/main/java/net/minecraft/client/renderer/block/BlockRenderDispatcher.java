// Stand-in for Minecraft's BlockRenderDispatcher: draws block models (nothing here).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

/** Renders block models. */
public class BlockRenderDispatcher {
    /** Draws one block state at the pose origin. */
    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
    }
}
