package dev.vellelio.core.client;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.config.ClientConfig;
import dev.vellelio.core.net.AgeTransitionPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * The Age ceremony on the client: the reached Age's name as a title, motes rising around the
 * player and a golden tint over the sky while it runs; the background music stops for it.
 * An echo of a missed ceremony is the short form. The effects follow the "Age ceremony
 * effects" settings (skyTint, stopMusic, particleScale).
 */
@EventBusSubscriber(modid = "vellelio", value = Dist.CLIENT)
public final class CeremonyPlayer {
    /** Length of a ceremony, in client ticks. */
    static final int LENGTH = 200;
    /** Length of an echo. */
    static final int ECHO_LENGTH = 100;
    private static final float[] TINT = {1.0F, 0.82F, 0.45F};

    private static int length;
    private static int left;

    private CeremonyPlayer() {}

    /** Starts the ceremony of the payload's Age, or its echo. */
    public static void start(AgeTransitionPayload payload) {
        AgeId age = AgeId.byId(payload.age()).orElse(null);
        Minecraft mc = Minecraft.getInstance();
        if (age == null || mc.player == null) return;
        length = payload.echo() ? ECHO_LENGTH : LENGTH;
        left = length;
        mc.gui.setTimes(10, length - 30, 20);
        mc.gui.setSubtitle(Component.translatable(payload.echo() ? "vellelio.ceremony.echo" : "vellelio.ceremony.reached")
                .withStyle(ChatFormatting.GRAY));
        mc.gui.setTitle(Component.translatable("vellelio.age." + age.id() + ".name").withStyle(ChatFormatting.GOLD));
        if (ClientConfig.get(ClientConfig.STOP_MUSIC, true)) {
            mc.getMusicManager().stopPlaying();
        }
    }

    /** Whether a ceremony is playing. */
    public static boolean running() {
        return left > 0;
    }

    /** 0..1: fades in over the first second and out over the last. */
    private static float weight() {
        if (left <= 0) return 0.0F;
        return Mth.clamp(Math.min(length - left, left) / 20.0F, 0.0F, 1.0F);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        if (left <= 0) return;
        left--;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            left = 0;
            return;
        }
        double scale = ClientConfig.get(ClientConfig.PARTICLE_SCALE, 1.0);
        int n = (int) Math.round(4 * scale * weight());
        RandomSource r = mc.level.getRandom();
        for (int i = 0; i < n; i++) {
            double a = r.nextDouble() * Math.PI * 2.0;
            double d = 1.0 + r.nextDouble() * 2.0;
            mc.level.addParticle(ParticleTypes.END_ROD, mc.player.getX() + Math.cos(a) * d, mc.player.getY() + 0.1,
                    mc.player.getZ() + Math.sin(a) * d, 0.0, 0.05 + r.nextDouble() * 0.05, 0.0);
        }
    }

    @SubscribeEvent
    public static void fogColor(ViewportEvent.ComputeFogColor event) {
        if (!running() || !ClientConfig.get(ClientConfig.SKY_TINT, true)) return;
        float w = weight() * 0.6F;
        event.setRed(event.getRed() * (1 - w) + TINT[0] * w);
        event.setGreen(event.getGreen() * (1 - w) + TINT[1] * w);
        event.setBlue(event.getBlue() * (1 - w) + TINT[2] * w);
    }

    @SubscribeEvent
    public static void loggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        left = 0;
    }
}
