package dev.vellelio.core.shrine;

import java.util.List;

/**
 * Pure, Minecraft-free model of which blessing sources reach which positions. Reach and tier gating are
 * plain arithmetic here so they can be tested in isolation; {@link BlessingIndex} assembles the real
 * sources. The blessing set at a position is the union of the tiers of every source covering it.
 */
public final class BlessingSources {
    /** Tier ceiling: the tier mask for {@code awakened} tiers is {@code (1 << awakened) - 1}. */
    public static final int TIERS = 9;

    private BlessingSources() {
    }

    /** Where a blessing's reach comes from. */
    public enum Kind {
        /** The shrine heart. */
        HEART,
        /** A wayshrine. */
        WAYSHRINE,
        /** An anchor. */
        ANCHOR
    }

    /**
     * A stationary region granting the tiers in {@code tierMask} to anyone within {@code radius} blocks of
     * {@code (x,y,z)} in {@code dimension}.
     */
    public record Source(Kind kind, String dimension, int x, int y, int z, int radius, int tierMask, boolean sanctuary) {
        /** True iff the position lies inside this region. */
        public boolean reaches(String dim, double px, double py, double pz) {
            // Any other dimension never reaches.
            if (!dimension.equals(dim)) return false;
            // Block coordinates are offset by 0.5 to measure from the block centre. With a source
            // at (0,64,0) and radius 3, the point (3.5,64.5,0.5) is exactly 3 away and is reached.
            double dx = px - (x + 0.5);
            double dy = py - (y + 0.5);
            double dz = pz - (z + 0.5);
            // Squared distances avoid a square root. The cast keeps radius * radius from
            // overflowing int.
            return dx * dx + dy * dy + dz * dz <= (double) radius * radius;
        }
    }

    /** The mask of the lowest {@code awakened} tiers: {@code (1 << awakened) - 1}. */
    public static int allTiers(int awakened) {
        // Clamped to 0..TIERS, so negative input gives 0 and anything above 9 gives 511. For
        // example, awakened 3 gives 0b111 = 7.
        int n = Math.max(0, Math.min(awakened, TIERS));
        return n == 0 ? 0 : ((1 << n) - 1);
    }

    /**
     * The tiers granted at a position: the union of the masks of every source whose region contains it.
     * Zero where nothing reaches.
     */
    public static int mask(List<Source> sources, String dim, double x, double y, double z) {
        int m = 0;
        for (Source s : sources) {
            // Zero-mask sources are skipped before the distance test.
            if (s.tierMask() != 0 && s.reaches(dim, x, y, z)) m |= s.tierMask();
        }
        return m;
    }

    /** True iff a sanctuary-flagged source covers the position. */
    public static boolean sanctuaryAt(List<Source> sources, String dim, double x, double y, double z) {
        for (Source s : sources) {
            // The sanctuary flag is checked apart from the mask.
            if (s.sanctuary() && s.reaches(dim, x, y, z)) return true;
        }
        return false;
    }

    /**
     * The sources actually in force, applying the core gates: nothing blesses from a broken shrine, and a
     * source only grants what is awakened. Sources whose mask empties out are dropped.
     */
    public static List<Source> inForce(boolean shrineIntact, int awakened, List<Source> candidates) {
        int awake = allTiers(awakened);
        // With awakened 2, awake is 0b11. A mask of 0b1100 becomes 0 and is dropped, and 0b110
        // becomes 0b010. The sanctuary flag is carried over unchanged.
        if (!shrineIntact || awake == 0) return List.of();
        return candidates.stream()
                .map(s -> new Source(s.kind(), s.dimension(), s.x(), s.y(), s.z(), s.radius(), s.tierMask() & awake, s.sanctuary()))
                .filter(s -> s.tierMask() != 0)
                .toList();
    }
}
