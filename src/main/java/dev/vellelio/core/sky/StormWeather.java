package dev.vellelio.core.sky;

import java.util.Locale;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * A temporary weather override for the overworld. It shadows vanilla's weather
 * cycle instead of editing it; a forced thunder also counts as rain.
 */
public final class StormWeather {

    private StormWeather() {}

    public enum Mode {
        AUTO, CLEAR, RAIN, THUNDER;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * The override is static and server-wide, not per level. volatile makes writes visible to
     * other threads.
     */
    private static volatile Mode mode = Mode.AUTO;
    private static volatile long until;

    public static void force(ServerLevel overworld, Mode m, long ticks) {
        mode = m;
        // The deadline is measured in overworld game time.
        until = overworld.getGameTime() + ticks;
    }

    public static void reset() {
        mode = Mode.AUTO;
        until = 0L;
    }

    /** The live override: AUTO outside the overworld or past its deadline (which
     *  also clears the override). */
    public static Mode active(Level level) {
        // Reading mode once keeps the checks below on one value even if force runs concurrently.
        Mode m = mode;
        if (m == Mode.AUTO || level.dimension() != Level.OVERWORLD) return Mode.AUTO;
        // The end is exclusive, so ticks = 0 expires immediately.
        if (level.getGameTime() >= until) {
            // Expiry is applied only when some caller queries after the deadline.
            mode = Mode.AUTO;
            return Mode.AUTO;
        }
        return m;
    }

    /** Remaining ticks of an active override; 0 when vanilla owns the weather. */
    public static long remaining(Level level) {
        return active(level) == Mode.AUTO ? 0L : until - level.getGameTime();
    }

    public static boolean raining(Level level) {
        Mode m = active(level);
        // Forced RAIN and THUNDER both count as rain, and CLEAR as dry.
        return m == Mode.AUTO ? level.isRaining() : m != Mode.CLEAR;
    }

    public static boolean thundering(Level level) {
        Mode m = active(level);
        return m == Mode.AUTO ? level.isThundering() : m == Mode.THUNDER;
    }
}
