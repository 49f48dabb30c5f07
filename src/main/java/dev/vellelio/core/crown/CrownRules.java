package dev.vellelio.core.crown;

import java.util.stream.IntStream;

/**
 * Pure rules of the Star Anvil: chord matching, the forge tick and the
 * assignment of filled slots to ingredients, free of any level state.
 */
public final class CrownRules {

    private CrownRules() {}

    /** Why the Star Anvil is not forging. {@link #FORGING} means it is. */
    public enum Reason {
        /**
         * Declared in the order tick checks them; the first failing check wins.
         */
        DISABLED,
        UNFORMED,
        NO_RECIPE,
        WRONG_CHORD, // lenses in != the recipe's chord
        NO_FLUID,
        OUTPUT_FULL,
        SKY_HIDDEN,
        FORGING;

        public boolean forging() { return this == FORGING; }
    }

    /**
     * A recipe matches on chord equality, not containment. Extra lenses are a
     * wrong chord, not a bonus.
     */
    public static boolean chordMatches(int lensesIn, int recipeMask) {
        // An empty recipe mask never matches, even with no lenses in, where 0 equals 0.
        return recipeMask != 0 && lensesIn == recipeMask;
    }

    /** Lens numbers of the occupied positions → chord mask; out-of-range numbers are ignored. */
    public static int lensesIn(int[] lensNumbersInMountOrder, boolean[] occupied) {
        int mask = 0;
        for (int g = 0; g < lensNumbersInMountOrder.length; g++)
            if (occupied[g] && lensNumbersInMountOrder[g] >= 0 && lensNumbersInMountOrder[g] < 9)
                mask |= 1 << lensNumbersInMountOrder[g];
        return mask;
    }

    /** Lowest set bit of {@code lensesIn} not in the recipe, else -1. */
    public static int firstExtra(int lensesIn, int recipeMask) {
        // E.g. lenses 0b1011 against recipe 0b0011 leaves 0b1000, giving 3.
        int m = lensesIn & ~recipeMask;
        return m == 0 ? -1 : Integer.numberOfTrailingZeros(m);
    }

    /** Lowest set bit of the recipe not in {@code lensesIn}, else -1. */
    public static int firstMissing(int lensesIn, int recipeMask) {
        int m = recipeMask & ~lensesIn;
        return m == 0 ? -1 : Integer.numberOfTrailingZeros(m);
    }

    /** +1 per powered tick, -1 per unpowered, clamped to 0..max. */
    public static int swing(int lensesIn, boolean powered, int mounted) {
        // Here lensesIn is a count, not a mask. Above mounted, e.g. 5 with 3 mounted, it snaps to
        // 3 when powered and to 2 when not.
        if (powered) return Math.min(mounted, lensesIn + 1);
        return Math.max(0, Math.min(lensesIn, mounted) - 1);
    }

    /** Whether the swing has reached its maximum. */
    public static boolean fullyIn(int lensesIn, int mounted) {
        // With nothing mounted, 0 already counts as fully in.
        return lensesIn >= mounted;
    }

    /* ---------------- the forge tick ---------------- */

    /** Every reading the forge tick may see. */
    public record View(boolean enabled, boolean formed, String recipe, int recipeMask, int time, int lensesIn,
                       boolean fluidOk, boolean outputOk, boolean skyOpen, boolean night, double nightFactor) {}

    /** The forge state carried between ticks. */
    public record Forge(String recipe, int lensesIn, double progress) {
        /**
         * No recipe; the float 0 widens to a double.
         */
        public static final Forge IDLE = new Forge(null, 0, 0f);
    }

    /** One tick: the next state, the reason shown, and whether a recipe completed. */
    public record Step(Forge next, Reason reason, boolean done) {}

    /** Work done per tick: 1 by day; at night 1 divided by the factor clamped to 0.1..1. */
    public static double tickWork(boolean night, double nightFactor) {
        // Never slower than day: factor 0.5 gives 2 work per tick, and 0.05 clamps to 0.1, giving
        // 10.
        if (!night) return 1.0;
        double f = Math.max(0.1, Math.min(1.0, nightFactor));
        return 1.0 / f;
    }

    /** Ticks needed for {@code time} work; the epsilon absorbs rounding error. */
    public static int ticksFor(int time, boolean night, double nightFactor) {
        // Without the epsilon, a quotient a hair above 30 from rounding would ceil to 31. A time
        // of 0 gives 0 ticks.
        return (int) Math.ceil(time / tickWork(night, nightFactor) - 1e-09);
    }

    public static Step tick(Forge prev, View v) {
        // 1. Progress belongs to a (recipe, lenses in) pair; if either changed,
        //    start again from zero.
        Forge s = (v.recipe() != null && v.recipe().equals(prev.recipe()) && v.lensesIn() == prev.lensesIn()) ? prev
                : new Forge(v.recipe(), v.lensesIn(), 0f);

        // 2. The first failing check names the reason.
        Reason r;
        if (!v.enabled()) r = Reason.DISABLED;
        else if (!v.formed()) r = Reason.UNFORMED;
        else if (v.recipe() == null) r = Reason.NO_RECIPE;
        else if (!chordMatches(v.lensesIn(), v.recipeMask())) r = Reason.WRONG_CHORD;
        else if (!v.fluidOk()) r = Reason.NO_FLUID;
        else if (!v.outputOk()) r = Reason.OUTPUT_FULL;
        else if (!v.skyOpen()) r = Reason.SKY_HIDDEN;
        else r = Reason.FORGING;

        // 3. Not forging: keep the state, make no progress.
        if (!r.forging()) return new Step(s, r, false);

        // 4. Add this tick's work; completing the recipe resets progress.
        double p = s.progress() + tickWork(v.night(), v.nightFactor());
        // Same tolerance as ticksFor, so the tick counts agree. Work beyond time is dropped, not
        // carried over, and a time of 0 or less completes every tick.
        if (p >= v.time() - 1e-09) return new Step(new Forge(v.recipe(), v.lensesIn(), 0f), r, true);
        return new Step(new Forge(v.recipe(), v.lensesIn(), p), r, false);
    }

    /** Progress as a whole percentage, floored and clamped to 0..100. */
    public static int percent(double progress, int burn) {
        // A burn of 0 or less returns 0 instead of dividing by it.
        if (burn <= 0) return 0;
        // E.g. progress 33.7 of 100 gives 33.
        return (int) Math.max(0, Math.min(100, Math.floor(progress * 100d / burn)));
    }

    /* ---------------- ingredient assignment ---------------- */

    /** Whether the filled slot value {@code lens} may stand for ingredient {@code group}. */
    @FunctionalInterface
    public interface Fits { boolean test(int lens, int group); }

    /**
     * Gives every filled slot a distinct ingredient it fits, trying ingredients
     * in order and backtracking. With {@code complete}, every ingredient must be
     * used.
     *
     * @return per filled index, the ingredient; or {@code null} when no such
     *         assignment exists
     */
    public static int[] assign(int[] filledLens, int n, boolean complete, Fits fits) {
        // More filled slots than ingredients can never be assigned.
        if (filledLens.length > n || (complete && filledLens.length != n)) return null;
        int[] out = new int[filledLens.length];
        boolean[] used = new boolean[n];
        // The worst case walks every injective assignment, n!/(n-k)! for k filled slots.
        return search(filledLens, 0, n, used, out, fits) ? out : null;
    }

    /**
     * Slot i takes the lowest ingredient that fits and still lets every later slot be assigned.
     */
    private static boolean search(int[] filled, int i, int n, boolean[] used, int[] out, Fits fits) {
        if (i == filled.length) return true;
        for (int g = 0; g < n; g++) {
            if (used[g] || !fits.test(filled[i], g)) continue;
            used[g] = true;
            out[i] = g;
            if (search(filled, i + 1, n, used, out, fits)) return true;
            // Freed again so later branches can use this ingredient.
            used[g] = false;
        }
        return false;
    }

    /** Indices of the slots that are not empty, ascending. */
    public static int[] filled(boolean[] empty) {
        // E.g. {false, true, false} gives {0, 2}.
        return IntStream.range(0, empty.length).filter(i -> !empty[i]).toArray();
    }
}
