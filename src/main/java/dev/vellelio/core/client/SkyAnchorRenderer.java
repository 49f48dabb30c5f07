/*
 * Each frame this renderer draws an optional beacon beam in the anchor's colour, then one blessing
 * shard for each held tier circling above the block. The beam shows only when the idle-beam client
 * setting is on (default true) and the colour is non-zero. The `beam` helper makes that choice,
 * and the off-screen flag and the bounding box use the same helper, so culling always agrees with
 * what is drawn. Shards need no beam, and the anchor's `tiers()` value decides which of tiers 0 to
 * 8 are shown.
 */
package dev.vellelio.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.vellelio.core.anchor.AnchorRules;
import dev.vellelio.core.anchor.BlessingShardItem;
import dev.vellelio.core.anchor.SkyAnchorBlockEntity;
import dev.vellelio.core.config.ClientConfig;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.AABB;

/**
 * Draws the Sky Anchor's beacon beam in its colour (when the idle beam is
 * enabled) and the held blessing shards orbiting above the block.
 */
public final class SkyAnchorRenderer implements BlockEntityRenderer<SkyAnchorBlockEntity> {

    /** Rendered beam height in blocks above the anchor. */
    private static final int BEAM_HEIGHT = 1024;

    private final ItemRenderer items;

    public SkyAnchorRenderer(BlockEntityRendererProvider.Context ctx) {
        this.items = ctx.getItemRenderer();
    }

    @Override
    public void render(SkyAnchorBlockEntity be, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        if (be.getLevel() == null) {
            return;
        }
        if (beam(be) != 0) {
            BeaconRenderer.renderBeaconBeam(pose, buffers, BeaconRenderer.BEAM_LOCATION,
                    partialTick, 1.0F, be.getLevel().getGameTime(),
                    1, BEAM_HEIGHT, be.beamColor(), 0.15F, 0.22F);
        }
        // The number of held tiers sets the spacing between shards; when it is zero only the beam
        // is drawn.
        int n = AnchorRules.count(be.tiers());
        if (n == 0) {
            return;
        }
        float time = be.getLevel().getGameTime() + partialTick;
        int lightAbove = LevelRenderer.getLightColor(be.getLevel(), be.getBlockPos().above());
        // `i` counts only held tiers, so the gaps stay even: with three shards the offsets are 0,
        // 120 and 240 degrees, all advancing 1.2 degrees per tick.
        int i = 0;
        for (int tier = 0; tier < 9; tier++) {
            if (!AnchorRules.holds(be.tiers(), tier)) {
                continue;
            }
            float angle = time * 1.2F + i * 360F / n;
            pose.pushPose();
            // The bob is 0.04 blocks high, and each shard's phase is offset by nine ticks so the
            // shards do not rise together.
            pose.translate(0.5, 1.15 + 0.04 * Math.sin((time + i * 9) * 0.08), 0.5);
            pose.mulPose(Axis.YP.rotationDegrees(angle % 360F));
            pose.translate(0.38, 0.0, 0.0);
            pose.mulPose(Axis.YP.rotationDegrees(90.0F)); // blade to the heading
            pose.scale(0.32F, 0.32F, 0.32F);
            // The seed is the low 32 bits of the packed position plus the tier, so each shard
            // keeps the same look from frame to frame.
            items.renderStatic(BlessingShardItem.of(tier), ItemDisplayContext.FIXED,
                    lightAbove, OverlayTexture.NO_OVERLAY, pose, buffers, be.getLevel(), (int) be.getBlockPos().asLong() + tier);
            pose.popPose();
            i++;
        }
    }

    private static int beam(SkyAnchorBlockEntity be) {
        return ClientConfig.get(ClientConfig.IDLE_BEAM, true) ? be.beamColor() : 0;
    }

    /** The beam rises far above the block; without this the BE culls it early. */
    @Override
    public boolean shouldRenderOffScreen(SkyAnchorBlockEntity be) {
        return beam(be) != 0;
    }

    /** Keeps the beam and orbiting shards visible from far away. */
    public int getViewDistance() {
        return 256;
    }

    @Override
    public AABB getRenderBoundingBox(SkyAnchorBlockEntity be) {
        // With no beam the box is the block grown by half a block on each side, then raised one
        // block to enclose the circling shards.
        return beam(be) != 0
                ? AABB.INFINITE
                : new AABB(be.getBlockPos()).inflate(0.5).expandTowards(0.0, 1.0, 0.0);
    }
}
