package dev.vellelio.core.wayshrine;

/**
 * Pure rules of the Tutorial Wayshrine's placement: the sites tried along a ray from the
 * spawn, how long a world counts as fresh, and which ground fits the ruin.
 */
public final class WayshrineRules {
    /** The distances from the spawn tried along a ray, 300 to 800 blocks. */
    public static final int[] TUTORIAL_DISTANCES = {300, 350, 400, 450, 500, 550, 600, 650, 700, 750, 800};
    /** Sites tried per pass: each distance once. */
    public static final int TUTORIAL_SITES = TUTORIAL_DISTANCES.length;
    /** A world is fresh for its first three days. */
    public static final long FRESH_TICKS = 3 * 24000L;
    /** The most the ground may rise and fall under the ruin's footprint. */
    public static final int MAX_RELIEF = 3;

    private WayshrineRules() {}

    /** The site {@code i} of a pass: the distances in turn from {@code firstDistance}, along the ray. */
    public static int[] tutorialPoint(int spawnX, int spawnZ, double angle, int firstDistance, int i) {
        int d = TUTORIAL_DISTANCES[Math.floorMod(firstDistance + i, TUTORIAL_DISTANCES.length)];
        return new int[] {spawnX + (int) Math.round(Math.cos(angle) * d), spawnZ + (int) Math.round(Math.sin(angle) * d)};
    }

    /** Whether the world is young enough to get the tutorial. */
    public static boolean tutorialWorldFresh(long gameTime) {
        return gameTime < FRESH_TICKS;
    }

    /** Dry ground with at most {@link #MAX_RELIEF} blocks between its lowest and highest column. */
    public static boolean fitSite(int[] heights, boolean fluid) {
        if (fluid || heights.length == 0) return false;
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int h : heights) {
            min = Math.min(min, h);
            max = Math.max(max, h);
        }
        return max - min <= MAX_RELIEF;
    }

    /** The floor the core stands on: the lowest column, so the ruin sits in the ground. */
    public static int floorY(int[] heights) {
        int min = Integer.MAX_VALUE;
        for (int h : heights) min = Math.min(min, h);
        return min;
    }
}
