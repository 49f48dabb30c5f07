/*
 * Draws a falling star as a chain of camera-facing emissive quads laid back along its motion. It
 * uses the flare texture and the quad helper from PrimordialRenderer. The head is larger,
 * near-white and wrapped in a wider aura tinted with the star's colour. The trailing quads shrink
 * and fade with distance. When the star is nearly still, the trail points straight up instead.
 */
package dev.vellelio.core.client.boss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.vellelio.core.boss.StarFallEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.phys.Vec3;

/** Billboarded star with a fading trail and an aura on the head. */
public final class StarFallRenderer extends EntityRenderer<StarFallEntity> {

    public StarFallRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(StarFallEntity e, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // A single buffer serves every quad, because all of them share this render type.
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentEmissive(PrimordialRenderer.FLARE));
        int c = e.getColor();
        // A squared speed under 1e-6 (speed under 0.001) avoids normalising a near-zero vector.
        // Otherwise each trail step sits 0.45 blocks opposite the motion.
        Vec3 back = e.getDeltaMovement().lengthSqr() < 1.0e-6
                ? new Vec3(0, 1, 0) : e.getDeltaMovement().normalize().scale(-0.45);

        // Five trailing discs fading behind the travel vector, camera-facing each.
        for (int k = 4; k >= 0; k--) {
            pose.pushPose();
            // Offsets are measured from the entity origin each time, lifted 0.3 blocks.
            pose.translate(back.x * k, back.y * k + 0.3, back.z * k);
            pose.mulPose(entityRenderDispatcher.cameraOrientation());
            // Tail alphas run 140, 110, 80, 50 for k = 1..4; the head is opaque.
            int alpha = (k == 0) ? 255 : 170 - 30 * k;
            // Tail sizes run 0.68, 0.56, 0.44, 0.32 for k = 1..4; the head is 1.1.
            PrimordialRenderer.flare(pose, vc, k == 0 ? 1.1F : 0.8F - 0.12F * k,
                    FastColor.ARGB32.color(alpha, k == 0 ? 0xF4F0FF : c));
            if (k == 0) {
                // Soft outer aura on the head only.
                PrimordialRenderer.flare(pose, vc, 1.8F, FastColor.ARGB32.color(150, c));
            }
            // Popping each time keeps every disc's offset from accumulating onto the previous one.
            pose.popPose();
        }
        super.render(e, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(StarFallEntity e) {
        return PrimordialRenderer.FLARE;
    }
}
