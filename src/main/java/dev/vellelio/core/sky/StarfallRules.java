package dev.vellelio.core.sky;

import java.util.List;
import java.util.Optional;
import java.util.Random;

/**
 * The fall's pure rules: the nightly roll, site choice and moves, old
 * craters, bearings, sound volume and cooling. The world is only seen
 * through {@link WorldView}; randomness comes from a given seed or Random.
 */
public final class StarfallRules {

    /** Draws for a site before giving up. */
    public static final int SITE_ATTEMPTS = 16;

    /** Farthest a site moves in one move, in blocks. */
    public static final int MOVE_DISTANCE = 128;

    /** Most moves a site makes. */
    public static final int MAX_MOVES = 3;

    /** Dusk, in day ticks. */
    public static final int DUSK = 13000;

    /** Day-tick window for the impact. */
    public static final int IMPACT_MIN = 14000;
    public static final int IMPACT_MAX = 22000;

    /** Length of the streak, in ticks. */
    public static final int STREAK_TICKS = 120;

    /** Distance within which the fall is heard at full volume. */
    public static final int NEAR = 256;

    /** Radius around the impact that counts as hot. */
    public static final int HOT_RADIUS = 12;

    private StarfallRules() {}

    // ===== The nightly roll ================================================

    public enum Reason {NONE, GUARANTEED, FIRST_FALL, PITY, CHANCE}

    /**
     * This night's fall, if any, and why. Checked in order: guaranteed, a
     * metal other than the last one to fall, pity, then chance.
     *
     * @param lastMetal           null before the first fall
     * @param random              one uniform draw in [0,1)
     */
    public static Reason roll(boolean guaranteed, String lastMetal, String metal,
            int nightsSinceFall, int pityNights, double chance, double random) {
        // Order matters: a change of metal fires before pity or chance are looked at.
        if (guaranteed) {
            return Reason.GUARANTEED;
        }
        // Also true before the first fall, since equals(null) is false; metal itself must not be
        // null.
        if (!metal.equals(lastMetal)) {
            return Reason.FIRST_FALL;
        }
        // Inclusive: with pityNights 8, the eighth night since a fall is a pity fall.
        if (nightsSinceFall >= pityNights) {
            return Reason.PITY;
        }
        // Since random is below 1, chance 0 never fires and chance 1 always does.
        return random < chance ? Reason.CHANCE : Reason.NONE;
    }

    // ===== Site selection ==================================================

    /** Where a site may not be; a negative claim margin skips the claim check. */
    public record Limits(Optional<int[]> heart, int shrineClearance, List<int[]> spawns,
            int spawnClearance, int claimMarginChunks) {}

    public interface WorldView {
        /** True where the biome allows no impact. */
        boolean noImpactBiome(int x, int z);

        /** True when a claim lies within marginChunks of the column. */
        boolean claimedNear(int x, int z, int marginChunks);

        /** True when the column is inside the isle. */
        boolean insideIsle(int x, int z);
    }

    /** Why this column may not be impacted, or null when it may. */
    public static String reject(int x, int z, Limits limits, WorldView world) {
        // The first failing check names the reason; the distance checks run before the world
        // queries.
        if (limits.heart().isPresent() && within(x, z, limits.heart().get(), limits.shrineClearance())) {
            return "shrine";
        }
        for (int[] s : limits.spawns()) {
            if (within(x, z, s, limits.spawnClearance())) {
                return "spawn";
            }
        }
        if (world.noImpactBiome(x, z)) {
            return "biome";
        }
        if (world.insideIsle(x, z)) {
            return "isle";
        }
        if (limits.claimMarginChunks() >= 0 && world.claimedNear(x, z, limits.claimMarginChunks())) {
            return "claim";
        }
        return null;
    }

    /**
     * A column for the site to fall on: random angle and a random distance
     * between minDistance and maxDistance from the anchor, redrawn up to
     * {@link #SITE_ATTEMPTS} times until {@link #reject} lets it pass.
     */
    public static Optional<int[]> chooseSite(int anchorX, int anchorZ, int minDistance,
            int maxDistance, Limits limits, WorldView world, Random rng) {
        for (int i = 0; i < SITE_ATTEMPTS; i++) {
            double angle = rng.nextDouble() * Math.PI * 2;
            // Distance is inclusive at both ends; when max <= min it is always min, which also
            // keeps nextInt's bound positive.
            int d = minDistance + (maxDistance > minDistance
                    ? rng.nextInt(maxDistance - minDistance + 1) : 0);
            int x = anchorX + (int) Math.round(Math.cos(angle) * d);
            int z = anchorZ + (int) Math.round(Math.sin(angle) * d);
            if (reject(x, z, limits, world) == null) {
                return Optional.of(new int[] {x, z});
            }
        }
        return Optional.empty();
    }

    /** Target of this move, 48..MOVE_DISTANCE blocks away, a pure function of the site seed. */
    public static int[] moveTarget(int x, int z, long siteSeed, int move) {
        // Mixing in the move number gives each move its own stream while the same seed and move
        // always give the same target.
        Random r = new Random(mix(siteSeed, 0x5EED0000L + move));
        double angle = r.nextDouble() * Math.PI * 2;
        // nextInt(81) gives 48..128 inclusive.
        int d = 48 + r.nextInt(MOVE_DISTANCE - 48 + 1);
        return new int[] {
                x + (int) Math.round(Math.cos(angle) * d),
                z + (int) Math.round(Math.sin(angle) * d) };
    }

    // ===== Old craters =====================================================

    /**
     * The old crater in this region, if any: derived from the world seed and
     * region coordinates alone, so a region always gets the same answer.
     */
    public static Optional<int[]> oldCrater(long worldSeed, int regionX, int regionZ,
            int regionSize, double chance) {
        // Region X fills the high 32 bits and Z the low 32, so each region pair gets its own key.
        long h = mix(mix(worldSeed, 0x1DC7A7E5L), ((long) regionX << 32) ^ (regionZ & 0xFFFFFFFFL));
        // The top 53 bits become a double in [0,1); chance 0 never places a crater and chance 1
        // always does.
        double roll = (h >>> 11) * (1.0 / (1L << 53));
        if (roll >= chance) {
            return Optional.empty();
        }
        // Keeps the crater 64 blocks inside the region: with regionSize 512 the span is 384 and
        // offsets run 64..447. Sizes of 129 or less always give offset 64.
        int span = Math.max(1, regionSize - 128);
        long h2 = mix(h, 0x2545F4914F6CDD1DL);
        // X uses the low bits of h2 and Z the high 32; floorMod keeps both offsets non-negative.
        int ox = 64 + (int) Math.floorMod(h2, span);
        int oz = 64 + (int) Math.floorMod(h2 >>> 32, span);
        return Optional.of(new int[] {regionX * regionSize + ox, regionZ * regionSize + oz});
    }

    /** Which region a block coordinate lies in. */
    public static int region(int block, int regionSize) {
        // floorDiv, so block -1 with size 512 is in region -1, not 0.
        return Math.floorDiv(block, regionSize);
    }

    // ===== Direction ========================================================

    /**
     * The eight-point compass word from (x, z) toward (tx, tz), with north
     * being -Z; "north" when both points are the same.
     */
    public static String bearing(double x, double z, double tx, double tz) {
        double dx = tx - x;
        double dz = tz - z;
        if (dx == 0 && dz == 0) {
            return "north";
        }
        // atan2(dx, -dz) puts 0 degrees at north (-Z) and 90 at east (+X); dx 10, dz 0 gives 90,
        // index 2, "east". Both +180 and -180 map to index 4, "south".
        double deg = Math.toDegrees(Math.atan2(dx, -dz));
        int idx = (int) Math.floorMod(Math.round(deg / 45.0), 8);
        return BEARINGS[idx];
    }

    public static final String[] BEARINGS = {
            "north", "north_east", "east", "south_east",
            "south", "south_west", "west", "north_west" };

    /**
     * Full volume inside NEAR, falling linearly to 25% at 1500 blocks and
     * staying there beyond.
     */
    public static float distantVolume(double distance) {
        if (distance <= NEAR) {
            return 1.0F;
        }
        if (distance >= 1500) {
            return 0.25F;
        }
        // Linear between the two ends: at 878 blocks the volume is 1 - 0.75 * 622 / 1244 = 0.625.
        return (float) (1.0 - 0.75 * (distance - NEAR) / (1500 - NEAR));
    }

    // ===== Cooling =========================================================

    /** True once the game time has reached the cooling time. */
    public static boolean cold(long gameTime, long coolsAt) {
        // Inclusive: the site is cold on the tick equal to coolsAt.
        return gameTime >= coolsAt;
    }

    /** Ticks as whole days (24000 ticks) and hours (1000 ticks), hours rounded up. */
    public static int[] daysHours(long ticks) {
        // Negative ticks count as 0. Examples: 25000 gives 1d 1h; 0 gives 0d 1h.
        long t = Math.max(0, ticks);
        long days = t / 24000;
        long hours = ((t % 24000) + 999) / 1000; // round up: never say 0h
        // Rounding up a remainder above 23000 gives 24 hours, carried into a day: 23500 gives 1d
        // 0h.
        if (hours == 24) {
            days++;
            hours = 0;
        }
        if (days == 0 && hours == 0) {
            hours = 1; // never report zero time
        }
        return new int[] {(int) days, (int) hours};
    }

    private static boolean within(int x, int z, int[] p, int r) {
        long dx = x - p[0];
        long dz = z - p[1];
        // Strict comparison: a column exactly at the clearance distance passes. Squares are taken
        // in long.
        return dx * dx + dz * dz < (long) r * r;
    }

    /** SplitMix64-style mix of two longs. */
    public static long mix(long a, long b) {
        // Same inputs always give the same output, which every seeded choice in this class relies
        // on.
        long z = a * 0x9E3779B97F4A7C15L + b;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
