/*
 * Keeps the latest launch state per cradle position on the client and turns it into visuals.
 * update writes to a shared map and get, reset and snapshot read it, all under a lock on that map,
 * so the per-frame and per-tick passes iterate over a copied list instead of the live map.
 * onRenderStage draws airborne launches whose cradle block entity is absent from the level, and
 * tick spawns countdown clouds, the liftoff burst, engine flame and smoke, trench jets and landing
 * dust near the player. Heights come from LaunchRules, fed with game time minus the stored phase
 * start.
 */
package dev.vellelio.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.vellelio.core.config.ClientConfig;
import dev.vellelio.core.launch.LaunchRules;
import dev.vellelio.core.launch.ProbeCradleBlockEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side probe launch presentation: the probe model during countdown, ascent and descent,
 * engine flame and smoke, flame trench jets and the descent canopies. Everything is derived from the
 * synced phase and its start time, so motion is a function of game time minus the phase start.
 */
public final class LaunchFx {
    /**
     * Trench jets run while the ascent time t, counted from the phase start, is in [0, 70).
     */
    private static final int JET_TICKS = 70;
    /**
     * Cut-off distance in blocks for both the render and the tick pass, compared squared (288 *
     * 288 = 82944) against squared distances to the cradle centre.
     */
    private static final double RANGE = 288.0;
    private static final float SCALE = 3.0F;
    private static final float BASE = 0.375F;

    private LaunchFx() {}

    /** Minimal client-side launch state for one flying launch. */
    public record Fx(BlockPos cradle, LaunchRules.Phase phase, long phaseStart, ItemStack probe,
            @Nullable Direction trench) {
        /**
         * A null trench means tick spawns no jets for this launch.
         */
        @Nullable
        public Direction trench() {
            return trench;
        }
    }

    /**
     * A plain HashMap keyed by immutable positions, so every read and write goes through
     * synchronized (ACTIVE).
     */
    private static final Map<BlockPos, Fx> ACTIVE = new HashMap<>();

    /** Synced/seen state for one cradle's current launch; idle+empty forgets it. */
    public static void update(BlockPos cradle, LaunchRules.Phase phase, long phaseStart,
            ItemStack probe, @Nullable Direction trench) {
        synchronized (ACTIVE) {
            // An entry is dropped only when the phase is IDLE and the probe is empty, so an idle
            // cradle still holding a probe stays tracked; stored entries use an immutable position
            // and a copied stack, so later changes to the caller's objects don't reach the map.
            if (phase == LaunchRules.Phase.IDLE && probe.isEmpty()) ACTIVE.remove(cradle);
            else ACTIVE.put(cradle.immutable(), new Fx(cradle.immutable(), phase, phaseStart,
                    probe.copy(), trench));
        }
    }

    /**
     * Empty when the cradle has no tracked launch.
     */
    public static Optional<Fx> get(BlockPos cradle) {
        synchronized (ACTIVE) {
            return Optional.ofNullable(ACTIVE.get(cradle));
        }
    }

    /** Forgets all tracked launches. */
    static void reset() {
        synchronized (ACTIVE) {
            ACTIVE.clear();
        }
    }

    /**
     * Copies the values under the lock so callers can iterate while update runs from another
     * thread.
     */
    private static List<Fx> snapshot() {
        synchronized (ACTIVE) {
            return List.copyOf(ACTIVE.values());
        }
    }

    /** Probe height above the pad at {@code now}; NaN while the probe is in flight. */
    static double height(Fx fx, double now) {
        // t is in ticks and is fractional when now includes a partial tick.
        double t = now - fx.phaseStart();
        // The switch has a case for every phase, and NaN for FLIGHT is the sentinel that draw
        // checks to skip drawing.
        return switch (fx.phase()) {
            case IDLE, COUNTDOWN -> 0.0;
            case ASCENT -> LaunchRules.ascentHeight(t);
            case FLIGHT -> Double.NaN; // nothing to draw in flight
            case DESCENT -> LaunchRules.descentHeight(t);
        };
    }

    /**
     * Draw one Fx with the pose at the cradle's origin. {@code light} is used while the probe is
     * resting; a moving probe is drawn full-bright.
     */
    static void draw(Fx fx, PoseStack pose, MultiBufferSource buffers, ItemRenderer items,
            BlockRenderDispatcher blocks, ClientLevel level, double now, int light) {
        // An empty probe draws nothing, not even canopies.
        if (fx.probe().isEmpty()) return;
        double h = height(fx, now);
        if (Double.isNaN(h)) return;
        boolean moving = fx.phase() == LaunchRules.Phase.ASCENT || fx.phase() == LaunchRules.Phase.DESCENT;
        // light only matters for IDLE and COUNTDOWN, because ascent and descent use full-bright.
        int lit = moving ? LightTexture.FULL_BRIGHT : light;
        // Shake during the countdown and the first 40 ticks of ascent.
        double shake = (fx.phase() == LaunchRules.Phase.COUNTDOWN
                || (fx.phase() == LaunchRules.Phase.ASCENT && now - fx.phaseStart() < 40))
                ? Mth.sin((float) now * 2.7F) * 0.02
                : 0.0;
        pose.pushPose();
        // The model sits at y = h + 1.875 above the cradle origin before the 3x scale, for example
        // 11.875 at h = 10, with the shake nudging only x by at most 0.02.
        pose.translate(0.5 + shake, 0.375 + h + 1.5, 0.5);
        pose.scale(3.0F, 3.0F, 3.0F);
        // The cradle's packed position, cast to int, is passed as the seed argument of
        // renderStatic.
        items.renderStatic(fx.probe(), ItemDisplayContext.NONE, lit, OverlayTexture.NO_OVERLAY, pose,
                buffers, level, (int) fx.cradle().asLong());
        // Popped before the canopies so they are placed from the cradle origin and not from the
        // scaled probe frame.
        pose.popPose();
        // Canopies show only for the first 160 descent ticks; tick's landing dust covers t 152 to
        // 159, so the canopies disappear as the dust ends.
        if (fx.phase() == LaunchRules.Phase.DESCENT && now - fx.phaseStart() < 160) {
            canopies(pose, buffers, blocks, h);
        }
    }

    /** Three white wool canopies above the descending probe. */
    private static void canopies(PoseStack pose, MultiBufferSource buffers,
            BlockRenderDispatcher blocks, double h) {
        // The canopy ring's origin ends up 3.2 above top, which is h + 6.575 above the cradle
        // origin.
        double top = 0.375 + h + 3.0;
        // Three canopies 120 degrees apart, starting at 15 degrees, each pushed 1.6 blocks out
        // along its rotated X axis.
        for (int k = 0; k < 3; k++) {
            pose.pushPose();
            pose.translate(0.5, top + 3.2, 0.5);
            pose.mulPose(Axis.YP.rotationDegrees(k * 120.0F + 15.0F));
            pose.translate(1.6, 0.0, 0.0);
            pose.mulPose(Axis.ZP.rotationDegrees(-14.0F)); // lean out from the axis
            // A wide flat wool slab with a smaller one stacked on top.
            pose.pushPose();
            pose.scale(2.4F, 0.35F, 2.4F);
            // Translating by -0.5 after the scale centres the unit block on the local origin in X
            // and Z, which gives a 2.4 x 0.35 x 2.4 slab.
            pose.translate(-0.5, 0.0, -0.5);
            blocks.renderSingleBlock(Blocks.WHITE_WOOL.defaultBlockState(), pose, buffers,
                    LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            // Popping the slab scale makes the 0.35 lift below happen in the leaned canopy frame,
            // which lands exactly on the first slab's top face.
            pose.popPose();
            pose.translate(0.0, 0.35, 0.0);
            pose.scale(1.4F, 0.3F, 1.4F);
            pose.translate(-0.5, 0.0, -0.5);
            blocks.renderSingleBlock(Blocks.WHITE_WOOL.defaultBlockState(), pose, buffers,
                    LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            // Balances the push at the start of this loop iteration.
            pose.popPose();
        }
    }

    /**
     * Work happens only in the AFTER_BLOCK_ENTITIES stage, and the other stages return at once.
     */
    static void onRenderStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // The LAUNCH_FX client option (default true) switches this pass off; LaunchRenderer checks
        // the same option for airborne launches.
        if (level == null || !ClientConfig.get(ClientConfig.LAUNCH_FX, true)) return;
        List<Fx> all = snapshot();
        if (all.isEmpty()) return;
        Vec3 cam = event.getCamera().getPosition();
        // Fractional game time keeps the ascent and descent smooth between ticks.
        double now = level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // The shared buffer source is flushed only if at least one launch was drawn.
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        boolean drew = false;
        for (Fx fx : all) {
            // LaunchRenderer draws launches whose cradle block entity is loaded; this pass only
            // covers airborne launches without one, so nothing is drawn twice.
            boolean air = fx.phase() == LaunchRules.Phase.ASCENT || fx.phase() == LaunchRules.Phase.DESCENT;
            if (!air || level.getBlockEntity(fx.cradle()) instanceof ProbeCradleBlockEntity) continue;
            // Distance is measured from the camera to the cradle centre here, while tick uses the
            // player.
            if (cam.distanceToSqr(Vec3.atCenterOf(fx.cradle())) > RANGE * RANGE) continue;
            // A fresh stack seeded with the event's model-view matrix and then moved from the
            // camera to the cradle's corner gives draw the cradle-origin frame it expects.
            PoseStack pose = new PoseStack();
            pose.mulPose(event.getModelViewMatrix());
            pose.translate(fx.cradle().getX() - cam.x, fx.cradle().getY() - cam.y,
                    fx.cradle().getZ() - cam.z);
            draw(fx, pose, buffers, mc.getItemRenderer(), mc.getBlockRenderer(), level, now,
                    LightTexture.FULL_BRIGHT);
            drew = true;
        }
        if (drew) buffers.endBatch();
    }

    /**
     * Runs once per client tick, so every particle count below is per tick; nothing runs while
     * paused or without a level or player.
     */
    static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        if (level == null || mc.player == null || mc.isPaused()) return;
        if (!ClientConfig.get(ClientConfig.LAUNCH_FX, true)) return;
        // Integer game time, so now % 20 matches exactly once every 20 ticks.
        long now = level.getGameTime();
        RandomSource rng = level.random;
        for (Fx fx : snapshot()) {
            // Range here is measured from the player, not from the camera.
            if (mc.player.distanceToSqr(Vec3.atCenterOf(fx.cradle())) > RANGE * RANGE) continue;
            double t = now - fx.phaseStart();
            double x = fx.cradle().getX() + 0.5;
            double y = fx.cradle().getY() + 0.375F;
            double z = fx.cradle().getZ() + 0.5;
            // Jets need both the first 70 ascent ticks and a known trench direction.
            boolean jets = fx.phase() == LaunchRules.Phase.ASCENT && t < JET_TICKS;
            if (jets && fx.trench() != null) jets(level, rng, fx);
            switch (fx.phase()) {
                case IDLE -> {}
                case COUNTDOWN -> {
                    // About one tick in three adds a cloud, scattered with a Gaussian spread of
                    // 0.6.
                    if (rng.nextInt(3) == 0)
                        level.addParticle(ParticleTypes.CLOUD, x + rng.nextGaussian() * 0.6, y + 0.2,
                                z + rng.nextGaussian() * 0.6, 0, 0.02, 0);
                }
                case ASCENT -> {
                    double h = LaunchRules.ascentHeight(t);
                    // Liftoff burst; always-visible particles so it reads from far away.
                    if (t < 2) {
                        level.addAlwaysVisibleParticle(ParticleTypes.EXPLOSION_EMITTER, true,
                                x, y + 0.5, z, 0, 0, 0);
                        for (int i = 0; i < 6; i++) {
                            level.addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, true,
                                    x + rng.nextGaussian(), y, z + rng.nextGaussian(),
                                    rng.nextGaussian() * 0.05, 0.05, rng.nextGaussian() * 0.05);
                        }
                    }
                    // Four flames per tick appear 0.2 below the probe's height and fall at 0.35 to
                    // 0.55 blocks per tick.
                    for (int i = 0; i < 4; i++) {
                        level.addAlwaysVisibleParticle(ParticleTypes.FLAME, true,
                                x + rng.nextGaussian() * 0.25, y + h - 0.2,
                                z + rng.nextGaussian() * 0.25,
                                rng.nextGaussian() * 0.04, -0.35 - rng.nextDouble() * 0.2,
                                rng.nextGaussian() * 0.04);
                    }
                    // One smoke puff per tick at a random height in [0, h) above the pad traces
                    // the exhaust trail.
                    level.addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, true,
                            x + rng.nextGaussian() * 0.4, y + h * rng.nextDouble(),
                            z + rng.nextGaussian() * 0.4, 0, 0.01, 0);
                    // Keyed to absolute game time, not t, so the first roar can come up to 19
                    // ticks after liftoff.
                    if (now % 20 == 0) {
                        level.playLocalSound(x, y + h, z, SoundEvents.FIRE_AMBIENT,
                                SoundSource.BLOCKS, 4f, 0.5f, false); // engine roar
                    }
                }
                case FLIGHT -> {}
                case DESCENT -> {
                    // Eight ticks of three puffs each, which gives 24 dust particles in total.
                    if (t >= 152 && t < 160) {
                        for (int i = 0; i < 3; i++) // landing dust
                            level.addParticle(ParticleTypes.POOF, x + rng.nextGaussian() * 0.7,
                                    y + 0.1, z + rng.nextGaussian() * 0.7, 0, 0.03, 0);
                    }
                }
            }
        }
    }

    /** Flame and smoke blown out of the flame trench mouth. */
    private static void jets(ClientLevel level, RandomSource rng, Fx fx) {
        // Not null here, because tick calls this only after checking trench().
        Direction d = fx.trench();
        // The mouth is 3 blocks out along the trench and 2 blocks below the cradle.
        BlockPos mouth = fx.cradle().relative(d, 3).below(2);
        double x = mouth.getX() + 0.5;
        double y = mouth.getY() + 0.5;
        double z = mouth.getZ() + 0.5;
        for (int i = 0; i < 3; i++) {
            // Horizontal speed is 0.4 to 0.7 along the trench plus small jitter; for NORTH, stepX
            // is 0 and stepZ is -1, so sz falls near -0.4 to -0.7.
            double sx = d.getStepX() * (0.4 + rng.nextDouble() * 0.3) + rng.nextGaussian() * 0.05;
            double sz = d.getStepZ() * (0.4 + rng.nextDouble() * 0.3) + rng.nextGaussian() * 0.05;
            level.addAlwaysVisibleParticle(ParticleTypes.FLAME, true,
                    x + rng.nextGaussian() * 0.6, y + rng.nextGaussian() * 0.5,
                    z + rng.nextGaussian() * 0.6, sx, rng.nextGaussian() * 0.02, sz);
        }
        // One large smoke per call, drifting 0.3 along the trench and rising slowly.
        level.addAlwaysVisibleParticle(ParticleTypes.LARGE_SMOKE, true, x, y + 0.5, z,
                d.getStepX() * 0.3, 0.05, d.getStepZ() * 0.3);
    }

    /** Packed light at the block above the cradle, used for the resting probe. */
    static int restLight(ClientLevel level, BlockPos cradle) {
        // Samples the light at the position above the cradle instead of the cradle's own position.
        return LevelRenderer.getLightColor(level, cradle.above());
    }
}
