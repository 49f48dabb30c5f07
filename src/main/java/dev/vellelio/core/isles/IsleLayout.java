package dev.vellelio.core.isles;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Pure, Minecraft-free cluster planning: from a seed and a chunk, the layout is a list of
 * {@link IsleSpec}s ready to become pieces. Everything deterministic lives here — density,
 * scatter, sizing, top placement and the terrain clearance rule — so the same cluster rolls
 * everywhere and the rules are testable off-server.
 */
public final class IsleLayout {

    /** Smallest horizontal gap (blocks) between the rims of two isles in a cluster. */
    public static final int GAP_MIN = 6;
    /** Largest horizontal gap between a satellite's rim and the main isle's rim. */
    public static final int GAP_MAX = 16;
    /** Satellites sway this far above/below the main isle. */
    public static final int SATELLITE_TOP_SPREAD = 14;
    public static final int SHRINE_CLEAR = 9;

    private IsleLayout() {}

    /** Minimal terrain view: height of the ground column (WORLD_SURFACE_WG semantics). */
    @FunctionalInterface
    public interface HeightSampler {
        int height(int x, int z);
    }

    /** One planned island before vertical placement. */
    public record Plan(int x, int z, int radius, IsleSize size, long seed,
                       boolean lode, boolean shrine, int trees, int topOffset) {
    }

    /** Anchor depth for a radius: 1.15r taper + 4. */
    public static int depth(int radius) {
        // Example: radius 10 gives round(11.5) = 12, plus 4, so depth 16.
        return Math.round(radius * 1.15F) + 4;
    }

    /** splitmix64 — a cheap, well-mixing combinator for deriving sub-stream seeds. */
    public static long mix(long a, long b) {
        // Long multiplies wrap on overflow, so the result is identical on every JVM.
        long z = a * 0x9E3779B97F4A7C15L + b;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** Seed of one cluster, derived from the world seed and its chunk coordinates. */
    public static long clusterSeed(long worldSeed, int chunkX, int chunkZ) {
        return mix(mix(worldSeed ^ 0x1E5D151E5L, chunkX), chunkZ);
    }

    /** Whether this cluster's main isle carries a wind shrine, decided deterministically. */
    public static boolean shrineRoll(long worldSeed, int chunkX, int chunkZ, float chance) {
        if (chance <= 0) return false;
        // This uses its own sub-stream rather than the plan's Random, so changing
        // wind_shrine_chance never shifts the layout draws.
        long h = mix(clusterSeed(worldSeed, chunkX, chunkZ), 0x5A1E5L);
        // The top 53 bits times 2^-53 give a uniform value in [0, 1). A chance of 1 always passes,
        // and 0 or less returns before hashing.
        return ((h >>> 11) * 0x1.0p-53) < chance;
    }

    /** Plans the cluster around a chunk centre. Pure: only seed, centre and settings matter. */
    public static List<Plan> plan(long clusterSeed, int centreX, int centreZ,
                                  IsleSettings s, boolean shrine) {
        // A fixed-seed java.util.Random repeats its sequence exactly, so the order of draws below
        // is part of the layout. Adding or reordering a draw changes every cluster.
        Random r = new Random(clusterSeed);

        // Example: cluster {3, 5} gives 3 + nextInt(3), so 3 to 5 isles. nextInt needs max >= min.
        int total = s.cluster().min() + r.nextInt(s.cluster().max() - s.cluster().min() + 1);
        IsleSize mainSize = pickSize(r, s);

        List<Plan> out = new ArrayList<>();
        out.add(isle(r, s, centreX, centreZ, mainSize, shrine));

        int tries = 0;
        // At most 12 satellite attempts, and rejected ones count, so a cluster can end up with
        // fewer than total isles.
        while (out.size() < total && tries++ < 12) {
            // Satellites are always small
            IsleSettings.Range range = s.radius(IsleSize.SMALL);
            int rad = range.min() + r.nextInt(range.max() - range.min() + 1);
            double angle = r.nextDouble() * Math.PI * 2;
            // Satellite sits a random gap beyond the main isle's rim
            Plan main = out.get(0);
            // Example: main radius 12 and satellite 5 give a centre distance of 23 to 33 blocks.
            int dist = main.radius() + rad + GAP_MIN + r.nextInt(GAP_MAX - GAP_MIN + 1);
            int x = centreX + (int) Math.round(Math.cos(angle) * dist);
            int z = centreZ + (int) Math.round(Math.sin(angle) * dist);
            // Vertical offset from the main top, -14 to 14.
            int topOffset = r.nextInt(2 * SATELLITE_TOP_SPREAD + 1) - SATELLITE_TOP_SPREAD;
            long seed = r.nextLong();
            // Satellites get 0 or 1 tree, never more than trees_max.
            int trees = Math.min(r.nextInt(2), s.treesMax());

            // The overlap test runs after all draws, so a rejected try consumes the same draws as
            // an accepted one. It checks every isle placed so far, satellites too.
            boolean free = true;
            for (Plan p : out) {
                if (Math.hypot(p.x() - x, p.z() - z) < p.radius() + rad + GAP_MIN) {
                    free = false;
                    break;
                }
            }
            if (!free) continue;
            out.add(new Plan(x, z, rad, IsleSize.SMALL, seed,
                    s.lodeFrom() == IsleSize.SMALL, false, trees, topOffset));
        }
        return out;
    }

    private static Plan isle(Random r, IsleSettings s, int x, int z, IsleSize size, boolean shrine) {
        IsleSettings.Range range = s.radius(size);
        // The radius is always drawn before the shrine minimum applies, so a shrine does not
        // change the draw sequence. A shrine isle may exceed the size's radius max.
        int rad = range.min() + r.nextInt(range.max() - range.min() + 1);
        if (shrine) rad = Math.max(rad, 10); // shrine isles have at least radius 10
        long seed = r.nextLong();
        int trees = r.nextInt(s.treesMax() + 1);
        if (shrine && rad < 13) trees = 0; // small shrine isles get no trees
        return new Plan(x, z, rad, size, seed, size.ordinal() >= s.lodeFrom().ordinal(), shrine, trees, 0);
    }

    private static IsleSize pickSize(Random r, IsleSettings s) {
        int total = s.weightSmall() + s.weightMedium() + s.weightLarge();
        // Example: weights 60/30/10 give roll 0-59 SMALL, 60-89 MEDIUM, 90-99 LARGE. The total
        // must be positive for nextInt.
        int roll = r.nextInt(total);
        if (roll < s.weightSmall()) return IsleSize.SMALL;
        if (roll < s.weightSmall() + s.weightMedium()) return IsleSize.MEDIUM;
        return IsleSize.LARGE;
    }

    /**
     * Turn plans into placed specs by giving every isle a top plane: the main isle's top is
     * rolled inside {@code topY} (and above the terrain clearance), satellites sway around it
     * and are raised above their own terrain; anything that cannot fit simply gets dropped.
     */
    public static List<IsleSpec> resolve(List<Plan> plans, IsleSettings s, HeightSampler terrain) {
        List<IsleSpec> out = new ArrayList<>();
        if (plans.isEmpty()) return out;

        int mainTop = 0;
        for (int i = 0; i < plans.size(); i++) {
            Plan p = plans.get(i);
            int depth = depth(p.radius());
            int lo = lowestTop(p, depth, s, terrain);
            int hi = s.topY().max();
            if (lo > hi) {
                if (i == 0) return out; // main cannot fit: nothing spawns here
                // Only this satellite is dropped, and the rest are still placed.
                continue;
            }
            int top;
            if (i == 0) {
                // Seeded from this isle's own seed, so the main top depends only on that seed and
                // the allowed range.
                top = lo + new Random(mix(p.seed(), 1807L)).nextInt(hi - lo + 1);
                mainTop = top;
            } else {
                // Satellite top is the main top plus its offset, clamped to the range. Example:
                // main 230, offset -14, lo 220 gives 220.
                top = Math.max(lo, Math.min(hi, mainTop + p.topOffset()));
            }
            out.add(new IsleSpec(p.x(), p.z(), p.radius(), p.size(), top, depth, p.seed(),
                    p.lode(), p.shrine(), p.trees(),
                    IsleSpec.crystalsFor(p.radius(), s.crystalsPer100Top()), false));
        }
        // Marks which isles become ruins.
        return new ArrayList<>(IsleRuinSite.mark(out));
    }

    /**
     * Lowest allowed top for one plan: at least {@code topY.min} and 200 plus the depth, and
     * always {@link IsleSettings#minClearance()} over the ground under the body, measured at the
     * centre and along eight directions at 0.55 and 1.0 of the radius.
     */
    static int lowestTop(Plan p, int depth, IsleSettings s, HeightSampler terrain) {
        // Top minus depth stays at or above 200. Example: depth 16 means top at least 216.
        int lo = Math.max(s.topY().min(), 200 + depth);
        lo = Math.max(lo, terrain.height(p.x(), p.z()) + s.minClearance() + depth); // centre plug
        int under = Integer.MIN_VALUE;
        for (int k = 0; k < 8; k++) {
            double a = k * Math.PI / 4.0;
            for (double f : new double[]{0.55, 1.0}) {
                int x = p.x() + (int) Math.round(Math.cos(a) * p.radius() * f);
                int z = p.z() + (int) Math.round(Math.sin(a) * p.radius() * f);
                // The highest probe of ground plus the underside offset at that fraction of the
                // radius sets the bound. Probes are taken in 45-degree steps.
                under = Math.max(under, terrain.height(x, z) + IsleShape.underside(depth, f));
            }
        }
        // Rim probes get 2 blocks beyond min_clearance.
        return Math.max(lo, under + s.minClearance() + 2);
    }

    /** Whether a block position lies within the cluster's maximum extent from its centre. */
    public static boolean withinReach(int cx, int cz, int x, int z, IsleSettings s) {
        // Squares are taken in long so large offsets do not overflow int.
        long dx = x - cx, dz = z - cz;
        long r = s.maxExtent();
        return dx * dx + dz * dz <= r * r;
    }
}
