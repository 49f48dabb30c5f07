package dev.vellelio.core.age;

import java.util.concurrent.atomic.AtomicInteger;

/** A number that changes whenever data is reloaded or the world's Age changes; caches keyed by it refresh. */
public final class CacheGeneration {
    private static final AtomicInteger GENERATION = new AtomicInteger();

    private CacheGeneration() {
    }

    public static int get() {
        return GENERATION.get();
    }

    /** Marks every cache keyed by the generation stale. */
    public static void bump() {
        GENERATION.incrementAndGet();
    }
}
