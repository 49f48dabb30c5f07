// Stand-in for Minecraft's Util: the clock and small helpers.
package net.minecraft;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** Odds and ends of the game. */
public final class Util {
    /** Added to the clock when the host runs ticks faster than real time (each tick counts 50 ms). */
    private static volatile long skew;

    private Util() {
    }

    /** Milliseconds of a monotonic clock. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L + skew;
    }

    public static long getNanos() {
        return System.nanoTime() + skew * 1_000_000L;
    }

    /** Moves the clock on, as the host does for ticks it runs at once. */
    public static void skewClock(long millis) {
        skew += millis;
    }

    public static String makeDescriptionId(String type, @Nullable ResourceLocation id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
