/*
 * Renders a mounted lens as one tinted, translucent square centred at PIVOT_Y, turned to the
 * block's facing and tilted back by up to 45 degrees as the swing counter climbs. The tilt
 * fraction is interpolated between ticks with partialTick, moving forward or backward depending on
 * the block entity's target. The tint is the client-side tier colour for the lens index, falling
 * back to white, and the texture is a sprite taken from the block atlas.
 */
package dev.vellelio.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.vellelio.core.crown.LensMountBlock;
import dev.vellelio.core.crown.LensMountBlockEntity;
import dev.vellelio.core.net.ShrineSyncPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Draws the mounted lens as a tinted translucent glass pane, coloured by the lens tier, that tilts
 * back with the mount's swing animation.
 */
public final class LensMountRenderer implements BlockEntityRenderer<LensMountBlockEntity> {
    /**
     * The renderer keeps no state, so the context is unused.
     */
    public LensMountRenderer(BlockEntityRendererProvider.Context ctx) {}

    /** Height of the pane's pivot within the block. */
    public static final float PIVOT_Y = 0.59375F;

    /**
     * Half the pane's side: 0.3125 gives a square 0.625 blocks, or 10 pixels, across.
     */
    private static final float HALF = 0.3125F;
    /**
     * Resolved on the block atlas, so this texture has to be stitched into that atlas.
     */
    private static final ResourceLocation GLASS = ResourceLocation.fromNamespaceAndPath(
            "vellelio", "block/lens_glass");

    @Override
    public void render(LensMountBlockEntity be, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        int idx = be.lensIndex();
        // A negative lens index means the mount is empty and nothing is drawn.
        if (idx < 0) return;
        // Falls back to NORTH when the state has no FACING property.
        Direction facing = be.getBlockState().hasProperty(LensMountBlock.FACING)
                ? be.getBlockState().getValue(LensMountBlock.FACING) : Direction.NORTH;
        // Clamped to at least 1 so the division below can't be by zero.
        int max = Math.max(1, be.swingMax());
        float step = be.target() ? partialTick : -partialTick;
        // The partial-tick step applies only while swing is strictly between 0 and max; for
        // example, swing 3, max 8, target true and partialTick 0.5 give (3 + 0.5) / 8 = 0.4375,
        // and the result is clamped to [0, 1].
        float frac = Math.max(0F, Math.min(1F,
                (be.swing() + (be.swing() > 0 && be.swing() < max ? step : 0F)) / max));
        // Falls back to white when the tier has no client colour.
        int rgb = ShrineSyncPayload.clientTierColor(idx).orElse(0xFFFFFF);
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(GLASS);
        pose.pushPose();
        pose.translate(0.5, PIVOT_Y, 0.5);
        // Turns the pane's local Z axis to follow the block's facing before the tilt about X is
        // applied.
        pose.mulPose(Axis.YP.rotationDegrees(180F - facing.toYRot()));
        pose.mulPose(Axis.XP.rotationDegrees(-45F * frac)); // tilts back up to 45° as the swing completes
        VertexConsumer vc = buffers.getBuffer(
                RenderType.entityTranslucentCull(TextureAtlas.LOCATION_BLOCKS));
        PoseStack.Pose p = pose.last();
        // Unpacks the 0xRRGGBB tier colour into 0 to 255 channels.
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        // A fixed alpha of 210 out of 255 keeps the glass see-through.
        int a = 210;
        // Texture coordinates span the whole glass sprite.
        float u0 = sprite.getU0(), u1 = sprite.getU1(), v0 = sprite.getV0(), v1 = sprite.getV1();
        // One quad drawn from both sides, since the render type culls back faces.
        // Face with normal -Z.
        vertex(vc, p, -HALF, -HALF, u0, v1, r, g, b, a, light, -1);
        vertex(vc, p, -HALF,  HALF, u0, v0, r, g, b, a, light, -1);
        vertex(vc, p,  HALF,  HALF, u1, v0, r, g, b, a, light, -1);
        vertex(vc, p,  HALF, -HALF, u1, v1, r, g, b, a, light, -1);
        // Face with normal +Z (opposite winding).
        vertex(vc, p,  HALF, -HALF, u1, v1, r, g, b, a, light, 1);
        vertex(vc, p,  HALF,  HALF, u1, v0, r, g, b, a, light, 1);
        vertex(vc, p, -HALF,  HALF, u0, v0, r, g, b, a, light, 1);
        vertex(vc, p, -HALF, -HALF, u0, v1, r, g, b, a, light, 1);
        pose.popPose();
    }

    /** One pane vertex, without overlay. */
    private static void vertex(VertexConsumer vc, PoseStack.Pose p, float x, float y, float u, float v,
            int r, int g, int b, int a, int light, int nz) {
        // The normal passes through the pose, so the ±Z face normal follows the facing turn and
        // the tilt.
        vc.addVertex(p, x, y, 0F).setColor(r, g, b, a).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0F, 0F, nz);
    }
}
