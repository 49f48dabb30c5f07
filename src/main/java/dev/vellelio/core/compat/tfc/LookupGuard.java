package dev.vellelio.core.compat.tfc;

import java.util.function.Supplier;

/** A per-thread guard against re-entrant lookups. */
public final class LookupGuard {

    /**
     * A one-element array is changed in place, so raising or lowering the count needs no further
     * ThreadLocal.set call.
     */
    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);

    private LookupGuard() {}

    /**
     * Runs the lookup, or returns null when a guarded lookup is already running on this thread.
     */
    public static <T> T lookup(Supplier<T> lookup) {
        int[] depth = DEPTH.get();
        // Any nesting is refused, not just the same lookup again: an inner guarded call on this
        // thread gets null, never a value.
        if (depth[0] > 0) {
            return null;
        }
        depth[0]++;
        try {
            return lookup.get();
        } finally {
            depth[0]--;
        }
    }

    static int depth() {
        return DEPTH.get()[0];
    }
}
