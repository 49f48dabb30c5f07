package dev.vellelio.core.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import dev.vellelio.core.boss.OriginSkyState;
import dev.vellelio.core.boss.PrimordialEntity;
import dev.vellelio.core.boss.PrimordialGeometry;
import dev.vellelio.core.origin.OriginRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4f;

/**
 * Custom sky for the Origin dimension: a vertex-colour dome with stars, plus
 * eclipse, dawn and aurora overlays driven by the nearest Primordial's phase,
 * and a matching fog tint.
 */
public final class OriginSky {

    private OriginSky() {
    }

    private static final OriginSkyState STATE = new OriginSkyState();

    private static final int STARS = 600;
    /** Fixed star directions and sizes, seeded so every client sees the same sky. */
    private static final float[][] STAR_DIRS = new float[STARS][];
    /** Dome radius. */
    private static final float D = 100.0F;
    static {
        // A fixed seed gives the same 600 stars on every client and every launch. Changing it
        // reshuffles the whole starfield.
        RandomSource r = RandomSource.create(253404901L);
        for (int i = 0; i < STARS; i++) {
            // y is in [-0.3, 1.0), so about 23% of stars sit below the horizon.
            double y = r.nextDouble() * 1.3 - 0.3; // bias the dome upward, keep some below the horizon
            double a = r.nextDouble() * Math.PI * 2.0;
            // h scales x and z so that each direction has length 1. For example, y = 0.6 gives h =
            // 0.8.
            double h = Math.sqrt(1 - y * y);
            // The fourth entry is the star's half-size, from 0.25 to 0.70 blocks.
            STAR_DIRS[i] = new float[] {
                    (float) (Math.cos(a) * h), (float) y, (float) (Math.sin(a) * h),
                    0.25F + r.nextFloat() * 0.45F };
        }
    }

    static void tick(Minecraft mc) {
        // Outside the Origin, the state is cleared so that moods do not carry over on the next
        // return.
        if (mc.level == null || mc.player == null || mc.level.dimension() != OriginRegistry.ORIGIN) {
            STATE.clear();
            return;
        }
        int phase = 0;
        boolean dying = false;
        // Only the Primordial closest to the player drives the sky. With none loaded, phase 0 and
        // not dying are passed.
        double best = Double.MAX_VALUE;
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e instanceof PrimordialEntity b) {
                double d = b.distanceToSqr(mc.player);
                if (d < best) {
                    best = d;
                    phase = b.phase();
                    dying = b.isDeadOrDying();
                }
            }
        }
        STATE.tick(phase, dying, mc.level.getGameTime());

        // irisCheck starts at 0, so the first tick in the Origin checks at once. After that it
        // rechecks every 100 ticks.
        if (irisCheck-- <= 0) {
            irisCheck = 100;
            irisShaders = irisShadersInUse();
        }
    }

    public static OriginSkyState state() {
        return STATE;
    }

    private static int irisCheck;
    private static boolean irisShaders;

    /**
     * Whether an Iris shader pack is currently in use. Looked up reflectively
     * and refreshed every 100 client ticks, not per frame.
     */
    static boolean irisShaders() {
        return irisShaders;
    }

    private static boolean irisShadersInUse() {
        try {
            // The API is looked up by name so Iris stays optional. If it is absent or the API
            // changed, this falls back to false.
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object inst = api.getMethod("getInstance").invoke(null);
            return (Boolean) api.getMethod("isShaderPackInUse").invoke(inst);
        } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
            return false;
        }
    }

    static boolean inOrigin() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.level.dimension() == OriginRegistry.ORIGIN;
    }

    /**
     * In the Origin, blends the fog colour toward each mood's tint by that
     * mood's weight.
     */
    static void onFogColor(ViewportEvent.ComputeFogColor event) {
        if (!inOrigin()) {
            return;
        }
        float r = event.getRed(), g = event.getGreen(), b = event.getBlue();
        // deep teal, blood red, dawn gold
        float[][] tint = { { 0.10F, 0.32F, 0.30F }, { 0.12F, 0.00F, 0.02F }, { 0.95F, 0.62F, 0.45F } };
        OriginSkyState.Mood[] moods = {
                OriginSkyState.Mood.AURORA, OriginSkyState.Mood.ECLIPSE, OriginSkyState.Mood.DAWN };
        // Tints are applied in turn: aurora, then eclipse, then dawn. Each blend covers at most
        // 80% of what came before. At full weight of one mood, fog = 0.2 × incoming + 0.8 × tint.
        for (int i = 0; i < 3; i++) {
            float w = STATE.weight(moods[i]) * 0.80F;
            r = r * (1 - w) + tint[i][0] * w;
            g = g * (1 - w) + tint[i][1] * w;
            b = b * (1 - w) + tint[i][2] * w;
        }
        event.setRed(r);
        event.setGreen(g);
        event.setBlue(b);
    }

    static void draw(PoseStack pose, Matrix4f projection, double t, boolean flash) {
        float eclipse = STATE.weight(OriginSkyState.Mood.ECLIPSE);
        float aurora = STATE.weight(OriginSkyState.Mood.AURORA);
        float dawn = STATE.weight(OriginSkyState.Mood.DAWN);
        Matrix4f m = pose.last().pose();

        // All layers share one QUADS buffer, so every helper must emit vertices in groups of four.
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder vc = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

        // Base gradient: dark violet, brightest just above the horizon and
        // near-black at the zenith. A flash brightens every band.
        int f = flash ? 120 : 0;
        // Neighbouring bands share their edge colours at -10° and 12° so the gradient has no
        // seams. The flash adds 120, and the brightest band reaches 58 + 120 = 178, still under
        // 255.
        dome(vc, m, -90F, -10F, 5 + f, 3 + f, 12 + f, 255, 20 + f, 10 + f, 36 + f, 255);
        dome(vc, m, -10F, 12F, 20 + f, 10 + f, 36 + f, 255, 34 + f, 16 + f, 58 + f, 255);
        dome(vc, m, 12F, 90F, 34 + f, 16 + f, 58 + f, 255, 6 + f, 3 + f, 14 + f, 255);

        // Eclipse: darkens the whole dome and rings the horizon with a red corona.
        if (eclipse > 0) {
            // A black wash over the full dome, at up to alpha 190 when eclipse is 1.
            dome(vc, m, -90F, 90F, 0, 0, 0, (int) (eclipse * 190), 0, 0, 0, (int) (eclipse * 190));
            // The corona has zero alpha at -12° and 18° and peaks at the horizon.
            dome(vc, m, -12F, 0F, 140, 10, 10, 0, 170, 12, 8, (int) (eclipse * 200));
            dome(vc, m, 0F, 18F, 170, 12, 8, (int) (eclipse * 200), 140, 10, 10, 0);
        }
        // Dawn: a warm glow at the horizon rising into pale blue.
        if (dawn > 0) {
            dome(vc, m, -15F, 0F, 255, 150, 90, 0, 255, 160, 100, (int) (dawn * 170));
            dome(vc, m, 0F, 35F, 255, 160, 100, (int) (dawn * 170), 150, 190, 235, (int) (dawn * 120));
            dome(vc, m, 35F, 90F, 150, 190, 235, (int) (dawn * 120), 120, 160, 225, (int) (dawn * 110));
        }

        // Stars: fade out with the dawn; during the eclipse they turn red and
        // slowly wheel overhead. Every third star twinkles.
        float starA = Math.max(0F, 1F - dawn);
        if (starA > 0) {
            pose.pushPose();
            // The wheel angle is multiplied by eclipse, so outside an eclipse the stars stay
            // fixed. The modulo keeps the angle in 0–360 before scaling.
            pose.mulPose(Axis.XP.rotationDegrees((float) ((t * 0.02) % 360) * eclipse));
            Matrix4f sm = pose.last().pose();
            // At full eclipse the stars become (255, 85, 65).
            int sr = 255, sg = (int) (255 - 170 * eclipse), sb = (int) (255 - 190 * eclipse);
            // twinkle swings between 0.7 and 1.0.
            float twinkle = (float) (0.85 + 0.15 * Math.sin(t * 0.11));
            for (int i = 0; i < STARS; i++) {
                float[] s = STAR_DIRS[i];
                float a = starA * (i % 3 == 0 ? twinkle : 1F) * 230;
                star(vc, sm, s, sr, sg, sb, (int) a);
            }
            pose.popPose();
        }

        // Aurora curtains: six arcs in the node colours, each wavering in
        // altitude on its own phase.
        if (aurora > 0) {
            int[] cols = PrimordialGeometry.NODE_COLORS;
            for (int k = 0; k < 6; k++) {
                // Arcs start 60° apart but each spans 110°, so neighbours overlap by 50°. Feet
                // alternate between 14° and 20°. NODE_COLORS needs at least 9 entries, because
                // indices 3 to 8 are read here.
                curtain(vc, m, k * 60 + 15, 110F, 14 + (k % 2) * 6, cols[3 + k], aurora, t, k);
            }
        }

        // build() yields null when nothing was written, and the draw is skipped in that case.
        MeshData mesh = vc.build();
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
    }

    /** One altitude band of the dome. */
    private static void dome(VertexConsumer vc, Matrix4f m, float e0, float e1,
                             int r0, int g0, int b0, int a0, int r1, int g1, int b1, int a1) {
        // 32 slices of 11.25° each, one quad per slice.
        int seg = 32;
        for (int i = 0; i < seg; i++) {
            double az0 = Math.PI * 2 * i / seg;
            double az1 = Math.PI * 2 * (i + 1) / seg;
            vertex(vc, m, az0, e0, r0, g0, b0, a0);
            vertex(vc, m, az1, e0, r0, g0, b0, a0);
            vertex(vc, m, az1, e1, r1, g1, b1, a1);
            vertex(vc, m, az0, e1, r1, g1, b1, a1);
        }
    }

    /**
     * One curtain strip along an azimuth arc: transparent at its foot and top,
     * brightest a little above the foot, and tapering to nothing at both ends
     * of the arc.
     */
    private static void curtain(VertexConsumer vc, Matrix4f m, float start, float span,
                                float base, int rgb, float w, double t, int k) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        int seg = 24;
        for (int i = 0; i < seg; i++) {
            double a0 = Math.toRadians(start + span * i / seg);
            double a1 = Math.toRadians(start + span * (i + 1) / seg);
            // The sine taper is 0 at both ends of the arc and 1 at its middle.
            float w0 = (float) Math.sin(Math.PI * i / seg);
            float w1 = (float) Math.sin(Math.PI * (i + 1) / seg);
            // The altitude wavers by ±4°, three waves across a full circle, drifting with t. Each
            // curtain is offset by its index k.
            float l0 = base + 4F * (float) Math.sin(a0 * 3.0 + t * 0.03 + k);
            float l1 = base + 4F * (float) Math.sin(a1 * 3.0 + t * 0.03 + k);
            // Peak alpha is 150 × weight × taper.
            int m0 = (int) (150 * w * w0);
            int m1 = (int) (150 * w * w1);
            // Two stacked quads per slice: foot to +8° fades in to the peak, and +8° to +26° fades
            // back out.
            vertex(vc, m, a0, l0, r, g, b, 0);
            vertex(vc, m, a1, l1, r, g, b, 0);
            vertex(vc, m, a1, l1 + 8, r, g, b, m1);
            vertex(vc, m, a0, l0 + 8, r, g, b, m0);
            vertex(vc, m, a0, l0 + 8, r, g, b, m0);
            vertex(vc, m, a1, l1 + 8, r, g, b, m1);
            vertex(vc, m, a1, l1 + 26, r, g, b, 0);
            vertex(vc, m, a0, l0 + 26, r, g, b, 0);
        }
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, double az, double elDeg,
                               int r, int g, int b, int a) {
        double el = Math.toRadians(elDeg);
        // The radius 100 here matches D and the star scaling.
        vc.addVertex(m, (float) (Math.cos(el) * Math.cos(az) * 100.0),
                (float) (Math.sin(el) * 100.0),
                (float) (Math.cos(el) * Math.sin(az) * 100.0)).setColor(r, g, b, a);
    }

    /** A tiny quad at the star's dome position, facing the centre. */
    private static void star(VertexConsumer vc, Matrix4f m, float[] s, int r, int g, int b, int a) {
        float x = s[0] * 100F, y = s[1] * 100F, z = s[2] * 100F;
        float h = s[3];
        // u is horizontal and perpendicular to the star direction. At the zenith it has no length,
        // so a fixed axis is used instead.
        float ux = -s[2], uz = s[0];
        float ul = (float) Math.sqrt(ux * ux + uz * uz);
        if (ul < 0.001F) { ux = 1F; uz = 0F; ul = 1F; }
        ux /= ul; uz /= ul;
        // v = s × u, so u and v span the plane tangent to the dome, and the quad is 2h on a side.
        float vx = s[1] * uz, vy = s[2] * ux - s[0] * uz, vz = -s[1] * ux;
        vc.addVertex(m, x - ux * h - vx * h, y - vy * h, z - uz * h - vz * h).setColor(r, g, b, a);
        vc.addVertex(m, x + ux * h - vx * h, y - vy * h, z + uz * h - vz * h).setColor(r, g, b, a);
        vc.addVertex(m, x + ux * h + vx * h, y + vy * h, z + uz * h + vz * h).setColor(r, g, b, a);
        vc.addVertex(m, x - ux * h + vx * h, y + vy * h, z - uz * h + vz * h).setColor(r, g, b, a);
    }
}
