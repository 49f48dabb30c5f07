package dev.vellelio.core.isles;

/** One isle's plan. Pure data: no world access. */
public record IsleSpec(
        int x,
        int z,
        int radius,
        IsleSize size,
        /** Surface Y of the isle. */
        int top,
        /** How far the underside hangs below the top. */
        int depth,
        /** Per-isle seed for the outline, jitter and placements. */
        long seed,
        /** Whether a lode sits under the centre. */
        boolean lode,
        /** Whether the isle carries the wind shrine. */
        boolean shrine,
        int trees,
        /** Number of crystal clusters. */
        int crystals,
        /** Whether the isle carries a ruin. */
        boolean ruin) {

    /**
     * Copies every component; a new one must be added here too.
     */
    public IsleSpec withRuin(boolean r) {
        return new IsleSpec(x, z, radius, size, top, depth, seed, lode, shrine, trees, crystals, r);
    }

    /** Lowest point of the underside. */
    public int tip() {
        return top - depth;
    }

    /**
     * Crystal count for an isle of this radius: {@code per100} per 100 blocks of
     * area, at least two.
     */
    public static int crystalsFor(int radius, float per100) {
        // Area of a circle at 0.9 of the radius. Radius 10 at 3 per 100: 254.5 area gives 8;
        // radius 4 gives 1, raised to 2.
        double area = Math.PI * Math.pow(radius * 0.9, 2);
        return Math.max(2, (int) Math.round(area * per100 / 100.0));
    }
}
