/*
 * Runs probes through one SelfTest.Recorder and checks the Result each one leaves, in the order
 * they were recorded. A body that returns keeps its text. A failed check stops its body and keeps
 * the check's message. checkEquals reports both the expected and the actual value. A thrown
 * exception becomes a failure that carries its message.
 */
package dev.vellelio.core.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The self-test's rules: a failed check ends the body, failures show the actual value, other errors count. */
class SelfTestTest {
    @Test
    void checksEndTheBodyAndFailuresSayWhy() {
        SelfTest.Recorder r = new SelfTest.Recorder();
        List<String> reached = new ArrayList<>();
        r.test("ok", () -> "fine");
        r.test("check", () -> {
            SelfTest.check(false, "no level");
            // This line is never reached, because check(false, ...) ends the body; reached stays
            // empty, as asserted below.
            reached.add("after");
            return "";
        });
        r.test("equals", () -> {
            SelfTest.checkEquals(List.of(), new ArrayList<>(List.of("a")), "stray ores");
            return "";
        });
        r.test("throws", () -> {
            throw new IllegalStateException("boom");
        });
        List<SelfTest.Result> res = r.results();
        assertEquals(new SelfTest.Result("ok", true, "fine"), res.get(0));
        assertEquals(new SelfTest.Result("check", false, "no level"), res.get(1));
        assertTrue(reached.isEmpty());
        assertEquals("stray ores: expected [], was [a]", res.get(2).text());
        assertFalse(res.get(3).passed());
        assertTrue(res.get(3).text().contains("boom"));
        // This probe is recorded after res was read, yet res.get(4) finds it, so the test expects
        // results() to show later records.
        r.test("equal lists", () -> {
            SelfTest.checkEquals(List.of(), new ArrayList<>(), "none");
            return "";
        });
        assertTrue(res.get(4).passed());
    }
}
