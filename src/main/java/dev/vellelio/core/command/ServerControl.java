package dev.vellelio.core.command;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.OptionalInt;

/**
 * Pure pieces of the dedicated server's lifecycle commands, kept free of Minecraft classes: the restart
 * marker file, the /stop confirmations and the /restart countdown.
 */
public final class ServerControl {
    /** Marker file the start script deletes before starting the server again. */
    public static final String RESTART_MARKER = "RESTART";
    /** How long /stop waits for its confirm. */
    public static final long CONFIRM_WINDOW_MS = 30_000L;
    /** Length of the /restart countdown in seconds. */
    public static final int RESTART_SECONDS = 10;

    private ServerControl() {
    }

    /** Where the marker file lives in the server directory. */
    public static Path markerPath(Path serverDirectory) {
        return serverDirectory.resolve(RESTART_MARKER);
    }

    /** Writes the marker; its text explains the file to anyone who opens the folder. */
    public static void writeMarker(Path serverDirectory) throws IOException {
        // Overwrites an existing marker.
        Files.writeString(markerPath(serverDirectory),
                "Written by /restart. The start script deletes this file and starts the server again."
                        + "\n",
                StandardCharsets.UTF_8);
    }

    /** Deletes the marker if present; returns whether it existed. */
    public static boolean deleteMarker(Path serverDirectory) throws IOException {
        // An absent marker returns false rather than throwing.
        return Files.deleteIfExists(markerPath(serverDirectory));
    }

    /**
     * Confirmation state behind /stop: who asked, and when. A confirm only counts inside the window, so
     * a prompt left open for long cannot later be turned into a shutdown by a stray "confirm".
     */
    public static final class Confirmations {
        private final long windowMs;
        private final Map<String, Long> asked = new HashMap<>();

        public Confirmations(long windowMs) {
            this.windowMs = windowMs;
        }

        public void ask(String source, long nowMs) {
            // A repeat ask from the same name replaces the earlier time.
            asked.put(source, nowMs);
        }

        /** Consumes the pending question whether or not the window is still open. */
        public boolean confirm(String source, long nowMs) {
            Long at = asked.remove(source);
            // A time earlier than the ask fails; the window is inclusive, so exactly 30000 ms
            // later still confirms.
            return at != null && nowMs >= at && nowMs - at <= windowMs;
        }

        public void clear() {
            asked.clear();
        }
    }

    /**
     * The announcements /restart makes between the command and the halt: once at the start, then each
     * of the last five seconds. {@link #announce} returns a number only at those moments.
     */
    public static final class Countdown {
        private final long startMs;
        private final int seconds;
        private final int[] schedule;
        private int next;

        public Countdown(long startMs, int seconds) {
            if (seconds < 1) throw new IllegalArgumentException("seconds < 1");
            this.startMs = startMs;
            this.seconds = seconds;
            // At most five tail announcements, and never one repeating the full length: 10 gives
            // [10, 5, 4, 3, 2, 1], 3 gives [3, 2, 1], 1 gives [1].
            int tail = Math.min(5, seconds - 1);
            schedule = new int[1 + tail];
            schedule[0] = seconds;
            for (int i = 0; i < tail; i++) schedule[1 + i] = tail - i;
        }

        /** The latest due second not yet announced, or empty. */
        public OptionalInt announce(long nowMs) {
            int due = -1;
            // Schedule value s is due (seconds - s) seconds after start: with 10 seconds, 10 at 0
            // ms, 5 at 5000 ms, 1 at 9000 ms. A late tick skips to the latest due value.
            while (next < schedule.length && nowMs >= startMs + (seconds - schedule[next]) * 1000L) {
                due = schedule[next++];
            }
            return due < 0 ? OptionalInt.empty() : OptionalInt.of(due);
        }

        /** True once the countdown has run out and the server may halt. */
        public boolean finished(long nowMs) {
            // 1000L keeps the product in long; 10 seconds finishes 10000 ms after start.
            return nowMs >= startMs + seconds * 1000L;
        }
    }
}
