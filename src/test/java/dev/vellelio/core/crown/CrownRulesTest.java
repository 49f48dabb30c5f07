/*
 * Unit checks of CrownRules' pure functions and of ChordLibrary.parse, with no server running.
 * view builds a CrownRules.View that reaches FORGING unless one of its readings is flipped, and
 * reason runs one tick from Forge.IDLE to read the verdict. parse turns pairs of namespace and
 * JSON into the per-file map that ChordLibrary.parse takes.
 */
package dev.vellelio.core.crown;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/** CrownRules (reasons, progress, slot assignment) and ChordLibrary parsing, on their branches. */
class CrownRulesTest {
    /** A view that forges unless one reading is changed. */
    private static CrownRules.View view(boolean enabled, boolean formed, String recipe, int lensesIn, boolean fluid, boolean output,
                                        boolean sky, boolean night) {
        // The required chord is lenses 0 and 3 (0b1001), and 10 is the progress at which a step
        // reports done, as the 9.0 case shows.
        return new CrownRules.View(enabled, formed, recipe, 0b1001, 10, lensesIn, fluid, output, sky, night, 0.5);
    }

    private static CrownRules.Reason reason(CrownRules.View v) {
        return CrownRules.tick(CrownRules.Forge.IDLE, v).reason();
    }

    @Test
    void theFirstFailingCheckNamesTheReason() {
        // Checks run in this order: disabled, unformed, no recipe, wrong chord, no fluid, full
        // output, hidden sky. The first failure names the reason, so a lone lens 0 reads
        // WRONG_CHORD even though fluid, output and sky are missing too.
        assertEquals(CrownRules.Reason.DISABLED, reason(view(false, false, null, 0, false, false, false, false)));
        assertEquals(CrownRules.Reason.UNFORMED, reason(view(true, false, "r", 0b1001, true, true, true, false)));
        assertEquals(CrownRules.Reason.NO_RECIPE, reason(view(true, true, null, 0b1001, true, true, true, false)));
        assertEquals(CrownRules.Reason.WRONG_CHORD, reason(view(true, true, "r", 0b0001, false, false, false, false)));
        // An extra lens (bit 1) is as wrong as a missing one.
        assertEquals(CrownRules.Reason.WRONG_CHORD, reason(view(true, true, "r", 0b1011, true, true, true, false)));
        assertEquals(CrownRules.Reason.NO_FLUID, reason(view(true, true, "r", 0b1001, false, false, false, false)));
        assertEquals(CrownRules.Reason.OUTPUT_FULL, reason(view(true, true, "r", 0b1001, true, false, false, false)));
        assertEquals(CrownRules.Reason.SKY_HIDDEN, reason(view(true, true, "r", 0b1001, true, true, false, false)));
        assertEquals(CrownRules.Reason.FORGING, reason(view(true, true, "r", 0b1001, true, true, true, false)));
        assertFalse(CrownRules.chordMatches(0, 0));
        // Lens 3 is the first required bit missing from 0b0001, and lens 1 is the first bit in
        // 0b1011 that is not required.
        assertEquals(3, CrownRules.firstMissing(0b0001, 0b1001));
        assertEquals(1, CrownRules.firstExtra(0b1011, 0b1001));
    }

    @Test
    void progressBelongsToRecipeAndChordAndNightWorksFaster() {
        CrownRules.View day = view(true, true, "r", 0b1001, true, true, true, false);
        CrownRules.Forge f = CrownRules.tick(CrownRules.Forge.IDLE, day).next();
        assertEquals(1.0, f.progress());
        // From 1.0, a new recipe restarts the count so the tick yields 1.0 again. A changed chord
        // drops it to 0.0, missing fluid pauses it at 1.0, and a night tick adds 2.0 to reach 3.0.
        assertEquals(1.0, CrownRules.tick(f, view(true, true, "other", 0b1001, true, true, true, false)).next().progress());
        assertEquals(0.0, CrownRules.tick(f, view(true, true, "r", 0b1011, true, true, true, false)).next().progress());
        assertEquals(1.0, CrownRules.tick(f, view(true, true, "r", 0b1001, false, true, true, false)).next().progress());
        assertEquals(3.0, CrownRules.tick(f, view(true, true, "r", 0b1001, true, true, true, true)).next().progress());
        // At 9.0 one more tick reaches 10, so the step is done and progress restarts at 0.0.
        CrownRules.Step last = CrownRules.tick(new CrownRules.Forge("r", 0b1001, 9.0), day);
        assertTrue(last.done());
        assertEquals(0.0, last.next().progress());
        assertEquals(10, CrownRules.ticksFor(100, true, 0.01));
        assertEquals(100, CrownRules.ticksFor(100, true, 3.0));
        assertEquals(90, CrownRules.percent(9.0, 10));
        // A zero total gives 0 percent rather than dividing by zero; 9.0 of 10 gives 90.
        assertEquals(0, CrownRules.percent(5, 0));
        // swing holds at the limit 20 when moving in and at 0 when moving out.
        assertEquals(20, CrownRules.swing(20, true, 20));
        assertEquals(0, CrownRules.swing(0, false, 20));
        assertTrue(CrownRules.fullyIn(20, 20));
    }

    @Test
    void slotsAreAssignedToDistinctIngredientsWithBacktracking() {
        // Slot 0 fits ingredients 0 and 1, slot 2 only ingredient 0: slot 0 must give way.
        CrownRules.Fits fits = (slot, g) -> slot == 0 || g == 0;
        // Each result entry is that slot's ingredient: slot 0 takes 1 and slot 2 takes 0.
        assertArrayEquals(new int[] {1, 0}, CrownRules.assign(new int[] {0, 2}, 2, true, fits));
        // Slots 2 and 3 both fit only ingredient 0, so no distinct assignment exists.
        assertNull(CrownRules.assign(new int[] {2, 3}, 2, true, fits));
        // One slot for two ingredients fails with the flag true but passes with it false.
        assertNull(CrownRules.assign(new int[] {0}, 2, true, fits));
        assertArrayEquals(new int[] {0}, CrownRules.assign(new int[] {0}, 2, false, fits));
        // Three slots cannot each take a distinct one of two ingredients.
        assertNull(CrownRules.assign(new int[] {0, 1, 2}, 2, false, fits));
        // filled returns the positions that hold false, here 1 and 3.
        assertArrayEquals(new int[] {1, 3}, CrownRules.filled(new boolean[] {true, false, true, false}));
        // Lens 5 is flagged false and 9 and -1 add no bit, so the mask is bits 0 and 3.
        assertEquals(0b1001, CrownRules.lensesIn(new int[] {0, 3, 5, 9, -1}, new boolean[] {true, true, false, true, true}));
    }

    private static ChordLibrary parse(String... nsAndJson) {
        Map<String, JsonElement> files = new TreeMap<>();
        for (int i = 0; i < nsAndJson.length; i += 2) {
            // Each file is keyed namespace:chords, the prefix every error line carries.
            files.put(nsAndJson[i] + ":chords", JsonParser.parseString(nsAndJson[i + 1]));
        }
        return ChordLibrary.parse(files);
    }

    @Test
    void chordFilesAreTakenWholeOrRejectedWithTheirReasons() {
        ChordLibrary ok = parse("b", "{\"wash\": {\"lenses\": [1, 0], \"signal\": 3}}", "a", "{\"plate\": {\"lenses\": [2], \"signal\": 1}}");
        assertEquals(List.of("a:plate", "b:wash"), List.copyOf(ok.chords().keySet()));
        // wash's lenses [1, 0] make mask 0b11, which byMask finds.
        assertEquals(new Chord("b:wash", 0b11, 3), ok.byMask(0b11).orElseThrow());
        assertTrue(ok.errors().isEmpty());

        assertEquals(List.of("a:chords: not a JSON object"), parse("a", "[]").errors());
        // Every chord except good has a fault, yet the file yields no chords at all. The faults
        // are joined into one line with semicolons; a decimal lens is reported as out of range,
        // and an empty chord is also missing its signal.
        ChordLibrary bad = parse("a", "{\"Bad\": {}, \"x\": 1, \"y\": {\"signal\": 1}, \"z\": {\"lenses\": [\"s\", 9, 1.5, 2, 2], \"signal\": 0},"
                + " \"e\": {\"lenses\": []}, \"good\": {\"lenses\": [4], \"signal\": 4}}");
        assertTrue(bad.chords().isEmpty());
        assertEquals(List.of("a:chords: bad chord name 'Bad'; x: not an object; y: no lens list; z: lens \"s\" is not a number; "
                + "z: lens 9 is not in 0..8; z: lens 1.5 is not in 0..8; z: lens 2 twice; z: signal must be 1..15; "
                + "e: empty chord; e: signal must be 1..15"), bad.errors());

        // Namespace a loads first and keeps p. File b is dropped whole, s included, for clashing
        // with a in signal and lenses. File c is dropped for a clash between its own two chords.
        ChordLibrary clash = parse("a", "{\"p\": {\"lenses\": [0], \"signal\": 1}}",
                "b", "{\"q\": {\"lenses\": [1], \"signal\": 1}, \"r\": {\"lenses\": [0], \"signal\": 2}, \"s\": {\"lenses\": [5], \"signal\": 5}}",
                "c", "{\"t\": {\"lenses\": [2], \"signal\": 3}, \"u\": {\"lenses\": [2], \"signal\": 3}}");
        assertEquals(List.of("a:p"), List.copyOf(clash.chords().keySet()));
        assertEquals(List.of("b:chords: b:q shares signal 1 with a:p; b:r has the same lenses as a:p",
                "c:chords: c:u shares signal 3 with c:t; c:u has the same lenses as c:t"), clash.errors());

        // Sixteen chords c1 to c16 get lens n % 9 and signal min(n, 15), so c10 repeats c1's lens
        // 1 and c16 repeats c15's signal. The check only asks that the error end with the count
        // rule.
        StringBuilder many = new StringBuilder("{");
        for (int n = 1; n <= 16; n++) {
            many.append(n > 1 ? "," : "").append("\"c").append(n).append("\": {\"lenses\": [").append(n % 9)
                    .append("], \"signal\": ").append(Math.min(n, 15)).append("}");
        }
        assertTrue(parse("a", many.append("}").toString()).errors().get(0).endsWith("more than 15 chords"));
    }
}
