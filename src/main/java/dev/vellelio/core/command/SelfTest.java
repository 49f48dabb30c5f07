package dev.vellelio.core.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * The pack's self-test: suites of named tests run by {@code /vellelio selftest}. A test body returns
 * a short note (or "skipped: ...") and ends at the first failed {@link #check}.
 */
public final class SelfTest {
    private SelfTest() {
    }

    /** A group of tests of one area. */
    public interface Suite {
        String name();

        void run(Recorder r);
    }

    /** One test's outcome: its name, whether it passed, and its note or failure. */
    public record Result(String name, boolean passed, String text) {
    }

    /** Collects the results of the tests run through it. */
    public static final class Recorder {
        private final List<Result> results = new ArrayList<>();

        /** Runs the test body and records its note, or the failure that ended it. */
        public void test(String name, Supplier<String> body) {
            Result r;
            try {
                String note = body.get();
                // A body that returns null is recorded as passed with an empty note.
                r = new Result(name, true, note == null ? "" : note);
            } catch (Failure f) {
                r = new Result(name, false, f.getMessage());
            } catch (RuntimeException e) {
                r = new Result(name, false, e.toString());
            }
            results.add(r);
        }

        public List<Result> results() {
            // This is the recorder's own list, not a copy, so results added later show up in it.
            return results;
        }
    }

    /** Ends a test body: the check it failed. */
    private static final class Failure extends RuntimeException {
        Failure(String message) {
            // No suppression and no stack trace: a Failure only carries the message that ends a
            // test, so it is cheap to throw and its trace is never shown.
            super(message, null, false, false);
        }
    }

    /** Fails the running test with the message unless {@code ok}. */
    public static void check(boolean ok, String message) {
        if (!ok) {
            throw new Failure(message);
        }
    }

    /** Fails the running test unless the two are equal; the failure shows the actual value. */
    public static void checkEquals(Object expected, Object actual, String message) {
        if (!Objects.equals(expected, actual)) {
            throw new Failure(message + ": expected " + expected + ", was " + actual);
        }
    }
}
