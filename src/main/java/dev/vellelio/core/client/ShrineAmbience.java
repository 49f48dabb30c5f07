package dev.vellelio.core.client;

import dev.vellelio.core.config.ClientConfig;
import dev.vellelio.core.net.ShrineSyncPayload;
import dev.vellelio.core.shrine.ShrineHeartBlock;
import dev.vellelio.core.shrine.ShrineRegistry;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Plays a soft drone from the lit Shrine heart every PERIOD ticks while the
 * player is within RANGE of it. The heart's Awakening count raises the pitch,
 * and the volume falls off with distance.
 */
final class ShrineAmbience {

    /** Ticks between tolls (~4s). */
    static final int PERIOD = 80;

    /** Distance in blocks beyond which the drone is silent. */
    static final double RANGE = 16.0;

    private ShrineAmbience() {}

    private static int ticks;

    static void tick(Minecraft mc) {
        if (mc.level == null || mc.player == null || mc.isPaused()) {
            return;
        }
        // The counter advances only while a level is loaded and the game is unpaused. The config
        // is read only on tolling ticks.
        if (++ticks % PERIOD != 0
                || !ClientConfig.get(ClientConfig.AMBIENT_DRONE, true)) {
            return;
        }
        Optional<BlockPos> heart = ShrineSyncPayload
                .clientHeart(mc.level.dimension().location().toString());
        if (heart.isEmpty() || !ShrineSyncPayload.clientIntact()) {
            return; // no known shrine here, or it is not intact
        }
        BlockPos h = heart.get();
        // Distance is measured to the block centre.
        double d = Math.sqrt(h.distToCenterSqr(mc.player.position()));
        // The chunk must be loaded before the block state is read.
        if (d > RANGE || !mc.level.isLoaded(h)) {
            return;
        }
        BlockState st = mc.level.getBlockState(h);
        if (!st.is(ShrineRegistry.SHRINE_HEART.get())
                || !st.getValue(ShrineHeartBlock.LIT)) {
            return; // heart missing or not lit
        }
        // Clamped to 9 so the pitch tops out at 0.5 + 0.54 = 1.04.
        int awakened = Math.min(9, st.getValue(ShrineHeartBlock.AWAKENED));
        // Volume is 0.6 at the heart and falls linearly to 0 at RANGE. For example, 8 blocks gives
        // 0.3.
        float volume = (float) (0.6 * (1.0 - d / RANGE));
        float pitch = 0.5f + 0.06f * awakened; // each awakening raises the pitch
        mc.level.playLocalSound(h, ShrineRegistry.AMBIENT.get(),
                SoundSource.AMBIENT, volume, pitch, false);
    }
}
