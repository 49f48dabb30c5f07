package dev.vellelio.core.shrine;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * The consecration that follows an awakening: until the heart's {@code awakeningUntil} has passed the
 * shrine is under maintenance and hears no prayer.
 */
public final class ShrineConsecration {

    private ShrineConsecration() {
    }

    /** True while the world's heart is loaded and still being consecrated. */
    public static boolean maintenanceActive(MinecraftServer server) {
        return ShrineService.heart(server).map(h -> active(h.level(), h.be())).orElse(false);
    }

    /** True while this heart is still being consecrated. */
    static boolean active(ServerLevel level, ShrineHeartBlockEntity be) {
        return level.getGameTime() < be.awakeningUntil;
    }
}
