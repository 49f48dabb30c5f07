package dev.vellelio.core.sky;

/**
 * The storm rod's pure rules: the strike chance per roll and the amount one
 * strike may fuse. No world access.
 */
public final class StormRules {

    /** Ticks between strike rolls. */
    public static final int ROLL_TICKS = 20;

    private StormRules() {}

    /** Probability that a strike lands within the next roll. Only while raining
     *  with open sky; thunder scales the chance. */
    public static double strikeChance(SkyHarvestData.Storm s, boolean raining, boolean thundering, boolean skyOpen) {
        if (!raining || !skyOpen) return 0.0;
        // With a mean of 600 ticks, each roll has p = 20/600 ≈ 0.033, and a thunder factor of 3
        // makes it 0.1. A mean of 0 gives infinity, which the cap turns into 1.
        double p = (double) ROLL_TICKS / s.meanStrikeTicksRain();
        if (thundering) p *= s.thunderFactor();
        return Math.min(1.0, p);
    }

    /** What one strike may fuse: capped by the per-strike amount, the available sand and the free output room. */
    public static int fused(SkyHarvestData.Storm s, int sandInSlots, int freeOutputRoom) {
        // With sandPerStrike 8, 5 sand and room 64, the result is 5. A negative sandPerStrike
        // yields 0.
        return Math.max(0, Math.min(s.sandPerStrike(), Math.min(sandInSlots, freeOutputRoom)));
    }
}
