/*
 * Draws starfall streaks in the sky during the after-sky render stage. start queues a received
 * payload and reset clears the queue. Each frame, onRenderStage drops expired entries, copies the
 * rest under the list's lock and hands each one to draw. draw turns the payload's impact time into
 * a progress value, builds unit directions for the arc's sky start and for its target relative to
 * the camera, and emits twelve tapered ribbon quads plus one glow billboard. All points are unit
 * directions scaled by SKY_RADIUS, so a streak stays at sky distance however far away its target
 * is.
 */
package dev.vellelio.core.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.vellelio.core.config.ClientConfig;
import dev.vellelio.core.net.StarfallStreakPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client side of the starfall arc. Each active streak is drawn as a tapered ribbon that travels
 * along the great circle from a point high in the sky towards its target, with a glow at its head.
 * For near impacts the head glow grows during the final stretch of the fall.
 */
public final class SkyStreaks {

    /**
     * Shared by start, reset and the render pass, and each of them holds this list's monitor while
     * touching it.
     */
    private static final List<StarfallStreakPayload> ACTIVE = new ArrayList<>();
    /**
     * Distance in blocks from the camera at which every streak point is placed.
     */
    private static final float SKY_RADIUS = 100.0f;

    /** Plain blended world-space quads, no texture state. */
    private static final class StreakType extends RenderType {
        private StreakType() {
            super("vellelio_starfall", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS,
                    256, false, true, () -> {}, () -> {});
        }

        /**
         * Uses lightning blending, no culling and no depth test, and writes color only, so the
         * streak never changes the depth buffer.
         */
        static final RenderType STREAK = RenderType.create("vellelio_starfall",
                DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1024, false, true,
                RenderType.CompositeState.builder()
                        .setShaderState(POSITION_COLOR_SHADER)
                        .setTransparencyState(LIGHTNING_TRANSPARENCY)
                        .setCullState(NO_CULL)
                        .setDepthTestState(NO_DEPTH_TEST)
                        .setWriteMaskState(COLOR_WRITE)
                        .createCompositeState(false));
    }

    private SkyStreaks() {
    }

    static void start(StarfallStreakPayload payload) {
        synchronized (ACTIVE) {
            ACTIVE.add(payload);
        }
    }

    static void reset() {
        synchronized (ACTIVE) {
            ACTIVE.clear();
        }
    }

    static void onRenderStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !ClientConfig.get(ClientConfig.SKY_STREAKS, true)) {
            return;
        }
        // Time in fractional ticks keeps the motion smooth between game ticks.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        double now = mc.level.getGameTime() + partial;
        List<StarfallStreakPayload> streaks;
        synchronized (ACTIVE) {
            // Entries are kept until 10 ticks after impact, but draw already stops drawing them 6
            // ticks after impact.
            ACTIVE.removeIf(streak -> now > streak.impactTime() + 10);
            if (ACTIVE.isEmpty()) {
                return;
            }
            // The copy lets drawing run without holding the lock.
            streaks = List.copyOf(ACTIVE);
        }

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = new PoseStack();
        // Only the model-view matrix is applied, because the vertices are already relative to the
        // camera.
        pose.mulPose(event.getModelViewMatrix());
        Matrix4f m = pose.last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = buffers.getBuffer(StreakType.STREAK);

        for (StarfallStreakPayload p : streaks) {
            draw(vc, m, p, cam, now);
        }
        // Flushes just this render type so the quads are drawn at this stage.
        buffers.endBatch(StreakType.STREAK);
    }

    private static void draw(VertexConsumer vc, Matrix4f m, StarfallStreakPayload p, Vec3 cam, double now) {
        // Each fall lasts 120 ticks and ends at impact; landImpact is the final stretch in which a
        // near streak's glow grows.
        final long fall = p.impactTime() - 120;
        final long landImpact = 60;
        double t = (now - fall) / (double) 120;
        // t goes from 0 to 1 over the fall; the extra 0.05 keeps the head on the target for 6
        // ticks after impact.
        if (t < 0 || t > 1.05) {
            return;
        }

        Vector3f end = new Vector3f(
                (float) (p.target().getX() + 0.5 - cam.x),
                (float) (p.target().getY() + 1 - cam.y),
                (float) (p.target().getZ() + 0.5 - cam.z));
        // A target within one block of the camera gives no usable direction, so a nearly
        // straight-down direction is used instead.
        if (end.lengthSquared() < 1f) {
            end.set(0f, -1f, 0.001f);
        }
        end.normalize();
        if (!p.near()) {
            // The end of a far streak stays at least 0.03 up on the unit vector, just above the
            // horizon.
            end.y = Math.max(end.y, 0.03f);
            end.normalize();
        }
        // The start takes the target's azimuth, turned by startAngle % 100 − 50 degrees, which is
        // −50 to under 50 for non-negative angles; the 0.85 to 0.5 mix puts it about 59 degrees
        // above the horizon.
        double az = Math.atan2(end.z, end.x) + Math.toRadians((p.startAngle() % 100f) - 50f);
        Vector3f from = new Vector3f((float) Math.cos(az) * 0.5f, 0.85f, (float) Math.sin(az) * 0.5f).normalize();

        boolean starsteel = "starsteel".equals(p.metal());
        int r = starsteel ? 170 : 255;
        int g = starsteel ? 225 : 215;
        int b = starsteel ? 255 : 160;

        // The trail covers the last 0.3 of progress. At t = 0.5 the head is at 0.5 and the tail at
        // 0.2, so each of the 12 segments spans 0.025; after ease squares it, the head has covered
        // only 0.25 of the arc.
        double head = Math.min(1.0, t);
        double tail = Math.max(0.0, head - 0.3);
        int segments = 12;
        for (int i = 0; i < segments; i++) {
            double a0 = tail + (head - tail) * i / segments;
            double a1 = tail + (head - tail) * (i + 1) / segments;
            Vector3f d0 = slerp(from, end, (float) ease(a0)).mul(SKY_RADIUS);
            Vector3f d1 = slerp(from, end, (float) ease(a1)).mul(SKY_RADIUS);
            // Width rises from 0.15 at the tail to 0.75 at the head, and alpha from 40 to 220. The
            // 0.001 floor avoids dividing by zero at t = 0, where every segment collapses to a
            // point and segment skips it.
            float w0 = 0.15f + 0.6f * (float) ((a0 - tail) / Math.max(0.001, head - tail));
            float w1 = 0.15f + 0.6f * (float) ((a1 - tail) / Math.max(0.001, head - tail));
            int alpha0 = (int) (40 + 180 * (a0 - tail) / Math.max(0.001, head - tail));
            int alpha1 = (int) (40 + 180 * (a1 - tail) / Math.max(0.001, head - tail));
            segment(vc, m, d0, d1, w0, w1, r, g, b, alpha0, alpha1);
        }
        // A near streak's glow grows linearly from 1.2 to 4.2 over the last 60 ticks; for example,
        // 30 ticks before impact its size is 2.7, and it stays at 4.2 after impact.
        if (p.near() && now >= p.impactTime() - landImpact) {
            float size = 1.2f + 3f
                    * (float) Math.min(1.0, (now - (p.impactTime() - landImpact)) / landImpact);
            Vector3f h = slerp(from, end, (float) ease(head)).mul(SKY_RADIUS);
            glow(vc, m, h, size, 255, 240, 200, 230);
        } else {
            Vector3f h = slerp(from, end, (float) ease(head)).mul(SKY_RADIUS);
            glow(vc, m, h, 0.9f, 255, 250, 230, 200);
        }
    }

    /**
     * Squaring makes the fall start slowly and then speed up.
     */
    private static double ease(double t) {
        return t * t;
    }

    /**
     * Spherical interpolation between unit vectors a and b at fraction t.
     */
    private static Vector3f slerp(Vector3f a, Vector3f b, float t) {
        float dot = Math.max(-1f, Math.min(1f, a.dot(b)));
        float theta = (float) Math.acos(dot) * t;
        // rel is the part of b at right angles to a; rotating a towards it by theta keeps the
        // result on the unit sphere.
        Vector3f rel = new Vector3f(b).sub(new Vector3f(a).mul(dot));
        // When a and b are parallel or opposite there is no plane to rotate in, so a is returned.
        if (rel.lengthSquared() < 1.0e-6f) {
            return new Vector3f(a);
        }
        rel.normalize();
        return new Vector3f(a).mul((float) Math.cos(theta)).add(rel.mul((float) Math.sin(theta)));
    }

    /** A ribbon quad between two points, facing the viewer, tapering by width. */
    private static void segment(VertexConsumer vc, Matrix4f m, Vector3f a, Vector3f b,
            float wa, float wb, int r, int g, int blue, int alphaA, int alphaB) {
        Vector3f dir = new Vector3f(b).sub(a);
        // Crossing with the point's own direction from the camera gives a sideways vector at right
        // angles to both the segment and the view ray, so the ribbon faces the viewer.
        Vector3f side = new Vector3f(dir).cross(a);
        // A segment of zero length has no direction and is skipped.
        if (side.lengthSquared() < 1.0e-6f) {
            return;
        }
        side.normalize();
        // Each end is pushed out by its own half-width, which gives the taper.
        vc.addVertex(m, a.x - side.x * wa, a.y - side.y * wa, a.z - side.z * wa).setColor(r, g, blue, alphaA);
        vc.addVertex(m, a.x + side.x * wa, a.y + side.y * wa, a.z + side.z * wa).setColor(r, g, blue, alphaA);
        vc.addVertex(m, b.x + side.x * wb, b.y + side.y * wb, b.z + side.z * wb).setColor(r, g, blue, alphaB);
        vc.addVertex(m, b.x - side.x * wb, b.y - side.y * wb, b.z - side.z * wb).setColor(r, g, blue, alphaB);
    }

    /** A camera-facing billboard at position c with world size s. */
    private static void glow(VertexConsumer vc, Matrix4f m, Vector3f c, float s, int r, int g, int b, int a) {
        Vector3f n = new Vector3f(c).normalize();
        // The helper axis changes when the view is near vertical, because crossing two nearly
        // parallel vectors gives almost nothing.
        Vector3f u = Math.abs(n.y) > 0.9f ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0);
        // x and y span the plane at right angles to the view, each of length s, so the quad is 2s
        // on a side.
        Vector3f x = new Vector3f(u).cross(n).normalize().mul(s);
        Vector3f y = new Vector3f(n).cross(x).normalize().mul(s);
        vc.addVertex(m, c.x - x.x - y.x, c.y - x.y - y.y, c.z - x.z - y.z).setColor(r, g, b, a);
        vc.addVertex(m, c.x + x.x - y.x, c.y + x.y - y.y, c.z + x.z - y.z).setColor(r, g, b, a);
        vc.addVertex(m, c.x + x.x + y.x, c.y + x.y + y.y, c.z + x.z + y.z).setColor(r, g, b, a);
        vc.addVertex(m, c.x - x.x + y.x, c.y - x.y + y.y, c.z - x.z + y.z).setColor(r, g, b, a);
    }
}
