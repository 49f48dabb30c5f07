/*
 * Renders a wayshrine block entity. When the beam is on, it draws a beacon beam in the entity's
 * color and width; when the shrine holds an offering, it draws that item spinning above the block.
 * beam decides both whether the beam is drawn and how large the render bounds are, so culling and
 * drawing stay in step.
 */
package dev.vellelio.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.vellelio.core.config.ClientConfig;
import dev.vellelio.core.wayshrine.WayshrineCoreBlockEntity;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * Renders a wayshrine's beam plus its offering, which spins slowly above the block.
 * The beam can be hidden by config.
 */
public final class WayshrineCoreRenderer implements BlockEntityRenderer<WayshrineCoreBlockEntity> {

    /**
     * Beam length in blocks, going up from the shrine.
     */
    private static final int BEAM_HEIGHT = 1024;

    private final ItemRenderer items;

    public WayshrineCoreRenderer(BlockEntityRendererProvider.Context ctx) {
        this.items = ctx.getItemRenderer();
    }

    @Override
    public void render(WayshrineCoreBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        if (be.getLevel() == null) {
            return;
        }
        if (beam(be) != 0) {
            // The outer glow layer is 1.5 times the beam width.
            BeaconRenderer.renderBeaconBeam(pose, buffers, BeaconRenderer.BEAM_LOCATION, partialTick, 1.0F,
                    be.getLevel().getGameTime(), 1, BEAM_HEIGHT, be.beamColor(), be.beamWidth(), be.beamWidth() * 1.5F);
        }

        ItemStack stack = be.offering();
        if (stack.isEmpty()) {
            return;
        }

        // Turning 0.8 degrees per tick gives one full turn every 450 ticks.
        float time = be.getLevel().getGameTime() + partialTick;
        pose.pushPose();
        // Centred on the block and lifted 1.15 blocks, just above its top face.
        pose.translate(0.5D, 1.15D, 0.5D);
        pose.mulPose(Axis.YP.rotationDegrees((time * 0.8F) % 360.0F));
        pose.scale(0.55F, 0.55F, 0.55F);
        // Lit by the block above. The seed comes from the block position, so one shrine's item
        // renders the same way every frame.
        items.renderStatic(stack, ItemDisplayContext.GROUND,
                LevelRenderer.getLightColor(be.getLevel(), be.getBlockPos().above()), OverlayTexture.NO_OVERLAY,
                pose, buffers, be.getLevel(), (int) be.getBlockPos().asLong());
        pose.popPose();
    }

    /** When the beam feature is off, the shrine draws no beam. */
    private static int beam(WayshrineCoreBlockEntity be) {
        // A beam color of 0 counts the same as the feature being off.
        return ClientConfig.get(ClientConfig.IDLE_BEAM, true) ? be.beamColor() : 0;
    }

    /** The beam is visible from far away, so never cull it by block position. */
    @Override
    public boolean shouldRenderOffScreen(WayshrineCoreBlockEntity be) {
        return true;
    }

    @Override
    public int getViewDistance() {
        // Distance in blocks within which this renderer draws.
        return 256;
    }

    @Override
    public AABB getRenderBoundingBox(WayshrineCoreBlockEntity be) {
        // With a beam, the bounds are infinite so the beam stays visible while the block is off
        // screen; without one, the block plus one block upward covers the offering.
        return beam(be) != 0 ? AABB.INFINITE : new AABB(be.getBlockPos()).expandTowards(0, 1, 0);
    }
}
