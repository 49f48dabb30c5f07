package dev.vellelio.core.isles;

/**
 * Tuning for the drifting isle family, from the `drifting_isle` structure's data.
 */
public record IsleSettings(
        /** Range of isle top Y. */
        Range topY,
        int minClearance,
        /** How many isles drift together in one cluster. */
        Range cluster,
        /** Islet radius ranges per size tier. */
        Range small, Range medium, Range large,
        /** Relative weights for each isle's size in a cluster. */
        int weightSmall, int weightMedium, int weightLarge,
        /** Crystals per 100 blocks of isle area. */
        float crystalsPer100Top,
        IsleSize lodeFrom,
        /** Most trees on any one isle. */
        int treesMax,
        /** Chance that a cluster holds a wind shrine isle. */
        float windShrineChance) {

    /** An inclusive integer range. */
    public record Range(int min, int max) {}

    /**
     * Passes problem(). Weights 6:3:1 give small isles 60% of picks.
     */
    public static final IsleSettings DEFAULT = new IsleSettings(
            new Range(228, 272), 40,
            new Range(1, 4),
            new Range(8, 12), new Range(13, 18), new Range(19, 24),
            6, 3, 1,
            3f, IsleSize.MEDIUM,
            2, 0.25f);

    public static final int TIP_MIN = 200;

    public static final int CROWN_MAX = 300;

    /** First inconsistency in the loaded tuning, or null when it is usable. */
    public String problem() {
        // Ranges are checked for order first, so the bound checks below can trust min <= max.
        for (Range r : new Range[]{topY, cluster, small, medium, large}) {
            if (r.min() > r.max()) return "min " + r.min() + " above max " + r.max();
        }
        if (cluster.min() < 1 || cluster.max() > 8) return "cluster must lie within 1..8";
        if (small.min() < 4 || large.max() > 32) return "isle radii must lie within 4..32";
        if (topY.min() < 208 || topY.max() > 276) return "top_y must lie within 208..276";
        // At least one weight must be positive for a size to be picked.
        if (weightSmall + weightMedium + weightLarge <= 0) return "all size weights are zero";
        return null;
    }

    public Range radius(IsleSize size) {
        // Exhaustive switch: a new IsleSize needs its own case here.
        return switch (size) {
            case SMALL -> small;
            case MEDIUM -> medium;
            case LARGE -> large;
        };
    }

    /** Farthest a cluster's planned footprint can reach from its centre, plus the overhang. */
    public int maxExtent() {
        // With the defaults: 24 + 2 * 12 + 16 + 4 = 68 blocks.
        return large.max + 2 * small.max + 16 + 4;
    }
}
