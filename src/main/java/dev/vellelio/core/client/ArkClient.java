package dev.vellelio.core.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.vellelio.core.ark.ArkRules;
import dev.vellelio.core.net.ArkSyncPayload;
import dev.vellelio.core.origin.OriginArena;
import dev.vellelio.core.origin.OriginRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Client side of the ark: a beam rising over the altar from every completed socket, and a pale
 * tint across the sky of the Origin Arena when the server asks for a celebration.
 * <p>
 * The tint fades in over the first 20 ticks and out over the last 40.
 */
public final class ArkClient {

    /** The celebration tint's colour. */
    private static final int FINALE_TINT = 0xD9C2FF;

    /** How long the tint lasts, fades included. */
    private static final int TINT_TICKS = 200;

    /** Height of each socket's beam. */
    private static final int BEAM_HEIGHT = 1024;

    /**
     * These are written when a sync arrives and read while rendering. The renderer copies both
     * into locals so one frame works from a single mask and array.
     */
    private static volatile int complete;
    private static volatile int[] colors = new int[0];

    /** Game time the tint ends at, or -1 when there is none. */
    private static long tintUntil = -1;

    private ArkClient() {}

    static void onSync(ArkSyncPayload payload) {
        complete = payload.complete();
        // This is a copy, so later changes to the payload's array cannot alter what is drawn.
        colors = payload.colors().clone();
        Minecraft mc = Minecraft.getInstance();
        if (payload.celebrate() && mc.level != null) {
            // A celebration that arrives while no level is loaded is dropped. A new celebration
            // restarts the full 200 ticks.
            tintUntil = mc.level.getGameTime() + TINT_TICKS;
        }
    }

    static void reset() {
        complete = 0;
        colors = new int[0];
        tintUntil = -1;
    }

    /**
     * RGB and opacity to blend across this frame's sky, or null when there is nothing to draw.
     */
    @Nullable
    static float[] skyTint(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        if (tintUntil < 0 || mc.level == null
                || mc.level.dimension() != OriginRegistry.ORIGIN) {
            return null;
        }
        // This counts the ticks remaining, including the fraction of the current tick.
        double left = tintUntil - (mc.level.getGameTime() + partialTick);
        if (left <= 0) {
            tintUntil = -1;
            return null;
        }
        double gone = TINT_TICKS - left;
        // A fade at either end.
        float alpha = (float) (Mth.clamp(gone / 20.0, 0, 1) * Mth.clamp(left / 40.0, 0, 1));
        return new float[] {
            0xD9 / 255f, 0xC2 / 255f, 0xFF / 255f, alpha
        };
    }

    static void onRenderStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        int mask = complete;
        int[] cols = colors;
        // A mask of zero means no socket is complete, so there are no beams to draw.
        if (mask == 0) return;
        Minecraft mc = Minecraft.getInstance();
        // The beams only exist in the Origin Arena.
        if (mc.level == null || mc.level.dimension() != OriginRegistry.ORIGIN) return;

        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        long time = mc.level.getGameTime();
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = new PoseStack();
        pose.mulPose(event.getModelViewMatrix());
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        for (int i = 0; i < cols.length; i++) {
            // Bit i of the mask marks socket i as complete. Sockets past the end of the colour
            // array are never drawn.
            if ((mask & (1 << i)) == 0) continue;
            int[] socket = ArkRules.socket(i);
            pose.pushPose();
            // Camera-relative position of the socket beside the altar.
            pose.translate(OriginArena.ALTAR.getX() + socket[0] - cam.x,
                    OriginArena.ALTAR.getY() - cam.y,
                    OriginArena.ALTAR.getZ() + socket[1] - cam.z);
            BeaconRenderer.renderBeaconBeam(pose, buffers, BeaconRenderer.BEAM_LOCATION,
                    partial, 1.0f, time, 0, BEAM_HEIGHT, cols[i], 0.12f, 0.18f);
            pose.popPose();
        }
        // This flushes the beams that were queued into the shared buffer source during this stage.
        buffers.endBatch();
    }
}
