/*
 * Checks the processor's per-tick decision and the catalyst's arithmetic as pure functions, with
 * no world. view builds a ProcessorRules.View from flags plus fixed numbers. Each tick result is
 * compared whole as a Step of next state, reason, FE spent, lubricant taken and finished.
 */
package dev.vellelio.core.machine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellelio.core.machine.ProcessorRules.Reason;
import dev.vellelio.core.machine.ProcessorRules.State;
import dev.vellelio.core.machine.ProcessorRules.Step;
import dev.vellelio.core.machine.ProcessorRules.View;

import org.junit.jupiter.api.Test;

/** ProcessorRules and CatalystRules on their branches. */
class MachineRulesTest {
    /**
     * The first View field is the negation of input, so input true means an input is present. The
     * fixed tail is 200 FE a tick, a lubricated speed of 2.0 and 40 work, so a lubricated tick
     * costs 400 FE and progress 38 + 2 ends the run.
     */
    private static View view(boolean input, boolean recipe, boolean chem, boolean fluid, boolean fits, boolean lub, long fe) {
        return new View(!input, recipe, chem, fluid, fits, lub, fe, 200, 2.0, 40);
    }

    @Test
    void processorStopsAtTheFirstMissingNeedAndKeepsItsRun() {
        // A run 10 progress in, unlubricated.
        State mid = new State(10, true, false);
        // No input or no recipe drops the run to IDLE, while missing chemical, missing fluid or a
        // full output keep the state as it was.
        assertEquals(new Step(State.IDLE, Reason.IDLE, 0, false, false), ProcessorRules.tick(mid, view(false, true, true, true, true, true, 1000)));
        assertEquals(new Step(State.IDLE, Reason.NO_RECIPE, 0, false, false), ProcessorRules.tick(mid, view(true, false, true, true, true, true, 1000)));
        assertEquals(new Step(mid, Reason.NEEDS_CHEMICAL, 0, false, false), ProcessorRules.tick(mid, view(true, true, false, true, true, true, 1000)));
        assertEquals(new Step(mid, Reason.NEEDS_FLUID, 0, false, false), ProcessorRules.tick(mid, view(true, true, true, false, true, true, 1000)));
        assertEquals(new Step(mid, Reason.OUTPUT_FULL, 0, false, false), ProcessorRules.tick(mid, view(true, true, true, true, false, true, 1000)));
    }

    @Test
    void processorTakesLubricantOnceAtTheStartAndRunsOnPower() {
        // A lubricated start takes the lubricant and runs twice as fast for twice the FE.
        assertEquals(new Step(new State(2, true, true), Reason.WORKING, 400, true, false),
                ProcessorRules.tick(State.IDLE, view(true, true, true, true, true, true, 1000)));
        // Without lubricant, speed 1; a started run never takes it again.
        assertEquals(new Step(new State(1, true, false), Reason.WORKING, 200, false, false),
                ProcessorRules.tick(State.IDLE, view(true, true, true, true, true, false, 1000)));
        // A run that started dry stays at speed 1 and takes no lubricant even though lubricant is
        // now there: progress 10 becomes 11 for 200 FE.
        assertEquals(new Step(new State(11, true, false), Reason.WORKING, 200, false, false),
                ProcessorRules.tick(new State(10, true, false), view(true, true, true, true, true, true, 1000)));
        // Short of power: the run starts (lubricant taken) but does not advance.
        assertEquals(new Step(new State(0, true, true), Reason.NO_POWER, 0, true, false),
                ProcessorRules.tick(State.IDLE, view(true, true, true, true, true, true, 399)));
        // The last step finishes and resets.
        assertEquals(new Step(State.IDLE, Reason.WORKING, 400, false, true),
                ProcessorRules.tick(new State(38, true, true), view(true, true, true, true, true, true, 400)));
        // A lubricated factor of 0.5 still gives speed 1.0, and 2 FE at 1.5 gives 3.
        assertEquals(1.0, ProcessorRules.speed(true, 0.5));
        assertEquals(3L, ProcessorRules.energyPerTick(2, 1.5));
        // percent gives 0 for a zero total, caps 50 of 40 at 100, and rounds 5 of 40 (12.5) down
        // to 12.
        assertEquals(0, ProcessorRules.percent(5, 0));
        assertEquals(100, ProcessorRules.percent(50, 40));
        assertEquals(12, ProcessorRules.percent(5, 40));
    }

    @Test
    void catalystAccruesExtraTicksAndPricesThem() {
        // extraTicks adds the second value to the carried first: 0.4 + 0.7 = 1.1 gives one tick
        // and 100_000, the 0.1 left over expressed in millionths.
        assertArrayEquals(new long[] {1, 100_000}, CatalystRules.extraTicks(0.4, 0.7));
        // A negative rate adds nothing, and the 0.4 carry is kept.
        assertArrayEquals(new long[] {0, 400_000}, CatalystRules.extraTicks(0.4, -2));
        // The floating-point sum 0.1 + 0.2, plus 0.7, gives exactly one tick and no remainder.
        assertArrayEquals(new long[] {1, 0}, CatalystRules.extraTicks(0.1 + 0.2, 0.7));
        // 0.5 + 5 gives only one tick, with 500_000 (0.5) left.
        assertArrayEquals(new long[] {1, 500_000}, CatalystRules.extraTicks(0.5, 5));
        // With -1 as the first value, the third value passes through (100) or is floored at 0
        // (-5). 201 with 0.5 gives 101, and -1 as the second value gives 0.
        assertEquals(100, CatalystRules.surcharge(-1, 0.5, 100));
        assertEquals(0, CatalystRules.surcharge(-1, 0.5, -5));
        assertEquals(101, CatalystRules.surcharge(201, 0.5, 100));
        assertEquals(0, CatalystRules.surcharge(200, -1, 100));
        // charged needs the flag and a speed at or above the minimum: 64 against 64 passes, 63.9
        // does not, and a false flag fails even at 256 against 0.
        assertTrue(CatalystRules.charged(true, 64, 64));
        assertFalse(CatalystRules.charged(true, 63.9, 64));
        assertFalse(CatalystRules.charged(false, 256, 0));
    }
}
