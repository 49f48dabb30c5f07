package dev.vellelio.core.launch;

import java.util.Map;

/**
 * Pure functions over launch counts per module: no Minecraft types.
 */
public final class LaunchCounts {
    private LaunchCounts() {}

    /** One module's launches, or (null) the sum over all of them. */
    public static long sum(Map<String, Long> counts, String module) {
        // A missing module counts as zero launches, and an empty map sums to zero.
        if (module != null) return counts.getOrDefault(module, 0L);
        long n = 0;
        for (long v : counts.values()) n += v;
        return n;
    }
}
