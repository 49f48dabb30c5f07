package dev.vellelio.core.client.boss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.vellelio.core.boss.PrimordialAbility;
import dev.vellelio.core.boss.PrimordialEntity;
import dev.vellelio.core.boss.PrimordialGeometry;

import java.util.function.Predicate;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/** Core body with a glowmask layer, an eye glow from phase 3, and a beam and flare on the lit shard. */
public final class PrimordialRenderer extends GeoEntityRenderer<PrimordialEntity> {

    static final ResourceLocation GLOW = tex("primordial_glowmask");
    static final ResourceLocation EYE_GLOW = tex("primordial_glowmask_eye");
    static final ResourceLocation FLARE = tex("primordial_flare");

    /** Set per frame by {@link NodeTracker}; null when no shard is lit. */
    private Vector3f litNode;
    /**
     * Matrix at the start of render, before the GeckoLib transforms; NodeTracker maps the shard
     * into this space.
     */
    private Matrix4f basePose;

    public PrimordialRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PrimordialModel());
        this.shadowRadius = 0.0F;
        addRenderLayer(new GlowLayer(this, GLOW, e -> true));
        addRenderLayer(new GlowLayer(this, EYE_GLOW, e -> e.phase() >= 3));
        addRenderLayer(new NodeTracker(this));
    }

    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("vellelio", "textures/entity/" + name + ".png");
    }

    @Override
    public void render(PrimordialEntity e, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Cleared every frame so a shard position from an earlier frame is never drawn when the
        // shard bone is not rendered.
        litNode = null;
        // Copied because the stack's matrix changes during super.render.
        basePose = new Matrix4f(pose.last().pose());
        super.render(e, yaw, partialTick, pose, buffers, light);
        // litNode is only written by NodeTracker inside super.render, so this check must come
        // after it.
        if (litNode == null || e.isDeadOrDying()) return;

        int node = e.litNode();
        // NodeTracker only sets litNode when litNode() is 0 or more, so this index is not negative
        // here.
        int color = PrimordialGeometry.NODE_COLORS[node];
        long time = e.level().getGameTime();

        // Beacon beam from the lit shard toward the beam target while a beam yaw is set.
        float beam = e.beamYaw();
        // -1000 is the sentinel for no beam.
        if (beam != -1000.0F) {
            // beamTarget must give a point in the same entity-relative space as litNode. It must
            // not equal litNode, because len is a divisor below.
            Vector3f to = PrimordialGeometry.beamTarget(beam).toVector3f().sub(litNode);
            float len = to.length();
            pose.pushPose();
            pose.translate(litNode.x, litNode.y, litNode.z);
            // Turns the beacon beam's +Y axis onto the node-to-target direction.
            pose.mulPose(new Quaternionf().rotationTo(0, 1, 0, to.x / len, to.y / len, to.z / len));
            pose.translate(-0.5F, 0, -0.5F); // centre the beam on the node
            // The height is rounded up, so the beam can run up to one block past the target.
            BeaconRenderer.renderBeaconBeam(pose, buffers, BeaconRenderer.BEAM_LOCATION, partialTick, 1.0F,
                    time, 0, Mth.ceil(len), FastColor.ARGB32.opaque(color), 0.25F, 0.32F);
            pose.popPose();
        }

        // Pulsing flare on the lit node: near-white while Node Volley is the ability,
        // the node colour otherwise.
        boolean charge = e.ability() == PrimordialAbility.NODE_VOLLEY;
        // pulse stays in 0..1. The size ranges 1.2 to 1.6, or 1.6 to 2.0 during Node Volley, with
        // a period of about 10.5 ticks.
        float pulse = 0.5F + 0.5F * Mth.sin((time + partialTick) * 0.6F);
        float size = (charge ? 1.6F : 1.2F) + 0.4F * pulse;
        // Both colours are RGB only; alpha 230 is added below.
        int c = charge ? 0xF4F0FF : color;
        pose.pushPose();
        pose.translate(litNode.x, litNode.y, litNode.z);
        pose.mulPose(entityRenderDispatcher.cameraOrientation());
        flare(pose, buffers.getBuffer(RenderType.entityTranslucentEmissive(FLARE)),
                size, FastColor.ARGB32.color(230, c));
        pose.popPose();
    }

    /** Fully lit quad of the given size centred on the current pose origin. */
    static void flare(PoseStack pose, VertexConsumer vc, float size, int argb) {
        PoseStack.Pose p = pose.last();
        float h = size / 2.0F;
        // Corners go counter-clockwise seen from +Z. v = 1 at the bottom keeps the texture
        // upright.
        vertex(vc, p, -h, -h, 0, 1, argb);
        vertex(vc, p, +h, -h, 1, 1, argb);
        vertex(vc, p, +h, +h, 1, 0, argb);
        vertex(vc, p, -h, +h, 0, 0, argb);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose p, float x, float y, float u, float v, int argb) {
        // 0xF000F0 is full block and sky light, so the quad ignores world lighting.
        vc.addVertex(p, x, y, 0).setColor(argb).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0).setNormal(p, 0, 1, 0);
    }

    /** Kept upright in death. */
    @Override
    protected float getDeathMaxRotation(PrimordialEntity e) {
        // Zero stops the death tip-over rotation.
        return 0.0F;
    }

    @Override
    public boolean shouldShowName(PrimordialEntity e) {
        return false;
    }

    /** Re-renders the model emissively with a glowmask texture while the predicate holds. */
    static final class GlowLayer extends GeoRenderLayer<PrimordialEntity> {

        private final ResourceLocation texture;
        private final Predicate<PrimordialEntity> when;

        GlowLayer(GeoRenderer<PrimordialEntity> renderer, ResourceLocation texture, Predicate<PrimordialEntity> when) {
            super(renderer);
            this.texture = texture;
            this.when = when;
        }

        @Override
        public void render(PoseStack pose, PrimordialEntity e, BakedGeoModel model, RenderType renderType,
                           MultiBufferSource buffers, VertexConsumer buffer, float partialTick, int light, int overlay) {
            // Tested every frame, so the eye glow appears on the frame the phase reaches 3.
            if (!when.test(e)) return;
            RenderType glow = RenderType.entityTranslucentEmissive(texture);
            // Full light and white tint draw the glowmask unshaded and untinted.
            getRenderer().reRender(model, pose, buffers, e, glow, buffers.getBuffer(glow), partialTick,
                    0xF000F0, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        }
    }

    /** Captures the lit shard's centre, relative to the base pose, for {@link #render}. */
    final class NodeTracker extends GeoRenderLayer<PrimordialEntity> {

        /**
         * Inner, not static, because it writes the outer renderer's litNode. It must belong to the
         * renderer that reads it.
         */
        NodeTracker(GeoRenderer<PrimordialEntity> renderer) {
            super(renderer);
        }

        @Override
        public void renderForBone(PoseStack pose, PrimordialEntity e, GeoBone bone, RenderType renderType,
                                  MultiBufferSource buffers, VertexConsumer buffer, float partialTick, int light, int overlay) {
            int node = e.litNode();
            // A negative node means no shard is lit. basePose is null until the first render. The
            // bone must be named "shard_" followed by the index.
            if (node < 0 || basePose == null || !bone.getName().equals("shard_" + node)) return;

            // Transform the node centre by the pose the bone renderer left on the stack,
            // then back into the base pose's space via its inverse.
            Vector3f c = PrimordialGeometry.nodeCentreModel();
            pose.last().pose().transformPosition(c);
            // The copy keeps basePose intact, since invert works in place.
            litNode = new Matrix4f(basePose).invert().transformPosition(c);
        }
    }
}
