package dev.vellelio.core.launch;

import java.util.List;

/**
 * The launch cycle and its policy, kept as pure functions.
 *
 * <p>A mission is ordered in steps, each step has a <b>burn</b> (fuel per tick) and a <b>progress</b> (work per
 * tick), and fuel is spent <em>as work is applied</em> rather than up front.
 */
public final class LaunchRules {

    private LaunchRules() {
    }

    /** Where a launch stands. */
    public enum Phase {
        IDLE, COUNTDOWN, ASCENT, FLIGHT, DESCENT;

        public static Phase byOrdinal(int i) {
            // An ordinal outside the enum falls back to IDLE instead of throwing.
            return i >= 0 && i < values().length ? values()[i] : IDLE;
        }

        /** True during ascent, flight and descent. */
        public boolean inMission() {
            return this == ASCENT || this == FLIGHT || this == DESCENT;
        }
    }

    /** Ticks to climb out of the chamber and to descend back in. */
    public static final int ASCENT_TICKS = 200;
    /**
     * At 20 ticks per second, the ascent takes 10 s and the descent 8 s.
     */
    public static final int DESCENT_TICKS = 160;
    /** Height the probe climbs during ascent. */
    public static final int RISE = 300;

    /**
     * One step of the mission profile.
     *
     * @param burn     fuel drawn per tick while this step runs
     * @param progress work per tick (1 is normal speed, 3 a third the time)
     */
    public record Step(int burn, int progress) {
    }

    /** Fuel a whole flight of the given work takes at the given step. */
    public static long flightFuel(int work, Step step) {
        // Fuel covers every tick in full, including a partial last one. For example, work 100 at
        // Step(3, 2) takes 50 ticks and 150 fuel.
        return flightTicks(work, step) * step.burn();
    }

    /** The steps a new launch starts with. */
    public static List<Step> defaultSteps() {
        // Faster steps cost more fuel per unit of work: 1, 1.5 and 2.
        return List.of(new Step(1, 1), new Step(3, 2), new Step(8, 4));
    }

    /** Why a launch is waiting. */
    public enum Wait {
        /**
         * Values are looked up by ordinal, so reordering them changes the meaning of stored or
         * sent numbers.
         */
        NONE, DISABLED, UNFORMED, NO_CRADLE, PORTS, TRENCH, NO_PROBE, NO_MODULE, FUEL, OUTPUT_FULL, SKY_CLOSED, HELD, FUEL_EMPTY;

        public static Wait byOrdinal(int i) {
            return i >= 0 && i < values().length ? values()[i] : NONE;
        }
    }

    /**
     * Every independent reason a launch might not start, gathered into one snapshot so the order in which they are
     * reported lives in one place.
     */
    public record Start(boolean enabled, boolean cradle, boolean formed, int ports, boolean trench, boolean probe,
            boolean module, boolean fuel, boolean room, boolean sky, boolean held) {
    }

    /**
     * The first unmet condition, in the order they should be reported: the on/off switch outranks the machinery, and
     * the machinery outranks the trench.
     */
    public static Wait startWait(Start s) {
        // Checks run in reporting order, so moving one changes which reason is shown when several
        // are unmet.
        if (!s.enabled()) {
            return Wait.DISABLED;
        }
        if (!s.cradle()) {
            return Wait.NO_CRADLE;
        }
        if (!s.formed()) {
            return Wait.UNFORMED;
        }
        // Both no ports and more than four ports are reported as PORTS.
        if (!portsOk(s.ports())) {
            return Wait.PORTS;
        }
        if (!s.trench()) {
            return Wait.TRENCH;
        }
        if (!s.probe()) {
            return Wait.NO_PROBE;
        }
        if (!s.module()) {
            return Wait.NO_MODULE;
        }
        if (!s.fuel()) {
            return Wait.FUEL;
        }
        if (!s.room()) {
            return Wait.OUTPUT_FULL;
        }
        if (!s.sky()) {
            return Wait.SKY_CLOSED;
        }
        // HELD only shows once everything else is ready.
        if (s.held()) {
            return Wait.HELD;
        }
        return Wait.NONE;
    }

    /** Whether the port count is between one and four. */
    public static boolean portsOk(int ports) {
        return ports >= 1 && ports <= 4;
    }

    /**
     * Maps a redstone strength (capped at 15) onto the plan's steps, rounding up. No signal, or no steps, gives 0.
     */
    public static int stepFromRedstone(int strength, int steps) {
        if (strength <= 0 || steps <= 0) {
            return 0;
        }
        int s = Math.min(15, strength);
        // This rounds up so that any signal picks at least step 1. With 3 steps, strength 1 gives
        // 1, strength 8 gives (24+14)/15 = 2, and strength 15 gives 3.
        return Math.max(1, Math.min(steps, (s * steps + 14) / 15));
    }

    /**
     * Advances the step, wrapping back to 1 after the last. A step out of range restarts at 1.
     */
    public static int nextStep(int step, int steps) {
        if (steps <= 0) return 1;
        // With 3 steps, 3 goes to 1 and 0 goes to 1.
        return step < steps && step >= 1 ? step + 1 : 1;
    }

    /**
     * The step in effect: the redstone pick when there is one, otherwise the manual pick. Clamped so a saved step
     * can't outlive a shrunk plan.
     */
    public static int effectiveStep(int manual, int redstone, int steps) {
        // A redstone value of 0 means no signal, so the manual pick applies. With zero steps the
        // result is still 1.
        int s = redstone > 0 ? redstone : manual;
        return Math.max(1, Math.min(Math.max(1, steps), s));
    }

    /** Ticks a step needs, ceil(work / progress). The ceiling means the *last* tick can carry less than a full step of work. */
    public static long flightTicks(int work, Step step) {
        if (step.progress() <= 0) return Long.MAX_VALUE;
        // The cast to long keeps work + progress from overflowing int. For example, work 10 at
        // progress 4 takes 3 ticks: 4, 4 and then 2.
        return ((long) work + step.progress() - 1L) / step.progress();
    }

    /**
     * One tick of flight. Work lands only with the fuel that pays for it: fuel short of {@code burn} pauses the trip.
     * {@code done} is reported once the progress arrives at {@code work}.
     */
    public record FlightTick(long progress, int burnt, boolean done, boolean paused) {
    }

    public static FlightTick flight(long progress, int work, long fuel, Step step) {
        // A finished flight burns no more fuel.
        if (progress >= work) return new FlightTick(progress, 0, true, false);
        // When paused, neither progress nor fuel changes.
        if (fuel < step.burn()) return new FlightTick(progress, 0, false, true);
        // Progress is capped at work, but the full burn is still charged. At progress 8 of 10 with
        // Step(8, 4), the tick ends at 10 and burns 8.
        long p = Math.min(work, progress + step.progress());
        return new FlightTick(p, step.burn(), p >= work, false);
    }

    /** Progress as a percentage, rounded down and clamped to 0–100. */
    public static int percent(long progress, int work) {
        if (work <= 0) return 0;
        // Progress is multiplied in long, and negative progress reads as 0. For example, 37 of 120
        // gives 30.
        return (int) Math.max(0, Math.min(100, progress * 100 / work));
    }

    /** Height above the chamber during ascent and descent, quadratic in time. */
    public static double ascentHeight(double t) {
        // Time is clamped to the ascent, so height runs from 0 to RISE. At t = 100 it is 300 ×
        // 0.25 = 75.
        double u = Math.max(0.0, Math.min(1.0, t / ASCENT_TICKS));
        return RISE * u * u;
    }

    public static double descentHeight(double t) {
        double u = Math.max(0.0, Math.min(1.0, t / DESCENT_TICKS));
        // This mirrors the ascent: RISE at t = 0, 75 at t = 80, and 0 from 160 on.
        return RISE * (1 - u) * (1 - u);
    }
}
