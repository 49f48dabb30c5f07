/*
 * Holds the per-tick decision logic for a processing machine, with no side effects of its own.
 * Given the current progress State and a View of the machine's inputs, tick() returns a Step: the
 * next State, a Reason code, the energy to spend, whether to consume lubricant, and whether the
 * job finished. Checks run in a fixed order, so the first failing condition decides the reason.
 * Empty input or a missing recipe resets progress; a missing chemical, missing fluid or full
 * output only pauses it. Lubrication is decided once, when a job starts, and then scales both
 * speed and energy use.
 */
package dev.vellelio.core.machine;

public final class ProcessorRules {

    private ProcessorRules() {
    }

    public enum Reason {
        IDLE("idle"),
        NO_RECIPE("no_recipe"),
        NEEDS_CHEMICAL("needs_chemical"),
        NEEDS_FLUID("needs_fluid"),
        OUTPUT_FULL("output_full"),
        NO_POWER("no_power"),
        WORKING("working");

        private final String key;

        Reason(String key) {
            this.key = key;
        }

        public String key() {
            return key;
        }

        /**
         * An out-of-range ordinal falls back to IDLE instead of throwing.
         */
        public static Reason byOrdinal(int o) {
            Reason[] all = values();
            return o >= 0 && o < all.length ? all[o] : IDLE;
        }
    }

    public record State(double progress, boolean started, boolean lubricated) {
        public static final State IDLE = new State(0, false, false);
    }

    public record View(
            boolean inputEmpty,
            boolean hasRecipe,
            boolean chemicalReady,
            boolean fluidReady,
            boolean outputFits,
            boolean lubricantReady,
            long energy,
            long fePerTick,
            double lubricantSpeed,
            int time
    ) {
    }

    public record Step(State next, Reason reason, long energyUsed, boolean takeLubricant, boolean done) {
    }

    public static Step tick(State s, View v) {
        if (v.inputEmpty()) {
            return new Step(State.IDLE, Reason.IDLE, 0, false, false);
        }
        if (!v.hasRecipe()) {
            return new Step(State.IDLE, Reason.NO_RECIPE, 0, false, false);
        }
        if (!v.chemicalReady()) {
            return new Step(s, Reason.NEEDS_CHEMICAL, 0, false, false);
        }
        if (!v.fluidReady()) {
            return new Step(s, Reason.NEEDS_FLUID, 0, false, false);
        }
        if (!v.outputFits()) {
            return new Step(s, Reason.OUTPUT_FULL, 0, false, false);
        }

        boolean take = false;
        State cur = s;
        // Lubricant is sampled only on the first working tick of a job. take tells the caller to
        // consume it, and the lubricated flag then holds for the rest of the job.
        if (!s.started()) {
            take = v.lubricantReady();
            cur = new State(s.progress(), true, take);
        }

        double speed = speed(cur.lubricated(), v.lubricantSpeed());
        long fe = energyPerTick(v.fePerTick(), speed);
        // When energy is short, the started state is still returned. This way lubricant taken on
        // this tick is not requested again on the next one.
        if (v.energy() < fe) {
            return new Step(cur, Reason.NO_POWER, 0, take, false);
        }

        double p = cur.progress() + speed;
        // The small tolerance absorbs rounding in repeated additions. For example, with time 100
        // and speed 1.5, progress is 99 after 66 ticks and 100.5 on tick 67, which completes the
        // job.
        if (p >= v.time() - 1.0E-9) {
            return new Step(State.IDLE, Reason.WORKING, fe, take, true);
        }
        return new Step(new State(p, true, cur.lubricated()), Reason.WORKING, fe, take, false);
    }

    public static double speed(boolean lubricated, double lubricantSpeed) {
        // Lubricant can only speed a job up: 0.5 becomes 1.0, while 2.5 stays 2.5.
        return lubricated ? Math.max(1.0, lubricantSpeed) : 1.0;
    }

    public static long energyPerTick(long fePerTick, double speed) {
        // Energy scales with speed and rounds to the nearest unit. For example, 30 FE/t at speed
        // 1.5 costs 45, and 25 FE/t at speed 1.5 costs 38 (37.5 rounded up).
        return Math.round(fePerTick * speed);
    }

    public static int percent(double progress, int time) {
        // The result is floored and clamped to 0..100, so 99.9% shows as 99. A non-positive time
        // yields 0 rather than dividing by it.
        return time <= 0 ? 0 : (int) Math.max(0, Math.min(100, Math.floor(progress * 100 / time)));
    }
}
