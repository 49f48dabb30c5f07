package dev.vellelio.core.machine;

/**
 * Pure policy for the catalyst, isolated from Minecraft so the numbers are unit-testable without
 * bootstrap.
 */
public final class CatalystRules {
    private CatalystRules() {}

    /**
     * Partial extra ticks accrued: returns {whole extra ticks this tick, leftover accumulator in
     * millionths of a tick}. rate is clamped to [0,1]. The epsilon guards against floating-point
     * error so a whole-valued sum fires instead of missing a tick; the leftover is rounded to whole
     * millionths.
     */
    public static long[] extraTicks(double accumulated, double rate) {
        // Rate is clamped, so at most one extra tick accrues per call. Example: 0.85 + 0.15 may
        // sum just under 1.0, and the epsilon still yields one whole tick.
        double a = accumulated + Math.max(0, Math.min(1, rate));
        long whole = (long) Math.floor(a + 1e-9);
        // The leftover is in millionths; the caller divides by 1e6. A sum a hair under a whole
        // rounds to 0, not a negative.
        return new long[] {whole, Math.round((a - whole) * 1_000_000)};
    }

    /**
     * FE cost of one extra tick. {@code machineUse} = the machine's measured FE consumption during
     * that tick; {@code < 0} = not measurable → flat fee. Otherwise the use times the factor
     * (clamped to at least 0), rounded up.
     */
    public static long surcharge(long machineUse, double factor, long flatFe) {
        if (machineUse < 0) return Math.max(0, flatFe);
        // Example: use 3 at factor 0.5 gives ceil(1.5) = 2. A negative factor makes every measured
        // tick free.
        return (long) Math.ceil(machineUse * Math.max(0, factor));
    }

    /** Charged only when the source was paid and the shaft is fast enough. */
    public static boolean charged(boolean sourcePaid, double rpm, int minRpm) {
        // rpm is compared again here, so this holds on its own even when the caller has already
        // gated on it.
        return sourcePaid && rpm >= minRpm;
    }
}
