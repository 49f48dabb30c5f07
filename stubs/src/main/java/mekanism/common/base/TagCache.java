// Stand-in for Mekanism's TagCache: tag lookups cached by Mekanism.
package mekanism.common.base;

/** Mekanism's tag caches (none are kept in the stand-in). */
public final class TagCache {
    private TagCache() {
    }

    /** Drops the cached tag lookups. */
    public static void resetTagCaches() {
    }
}
