// Stand-in for Minecraft's Util: the clock and small helpers.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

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

    /** The pool for background work: daemon threads named "Worker-Main-N". */
    public static ExecutorService backgroundExecutor() {
        return Background.POOL;
    }

    public static String makeDescriptionId(String type, @Nullable ResourceLocation id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    private static final class Background {
        private static final AtomicInteger COUNT = new AtomicInteger(1);
        static final ExecutorService POOL = Executors.newFixedThreadPool(
                Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() - 1, 7)), r -> {
                    Thread t = new Thread(r, "Worker-Main-" + COUNT.getAndIncrement());
                    t.setDaemon(true);
                    return t;
                });
    }
}
