package dev.vellelio.core.gate;

import dev.vellelio.core.age.AgeId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Station Ages and per-recipe Age markers as other code declares them, collected until drained.
 *
 * <p>Invalid ids and unknown Ages are not stored; they are recorded as errors in the snapshot.</p>
 */
public final class RecipeMarkers {


    /** What came in, frozen to its final shape. */
    public record Snapshot(
            Map<String, AgeId> stationAges,
            Map<String, Set<AgeId>> requireAges,
            Map<String, Set<AgeId>> untilAges,
            List<String> errors
    ) {
        public static final Snapshot EMPTY = new Snapshot(Map.of(), Map.of(), Map.of(), List.of());

        /**
         * Counts keyed entries, not Ages or errors: one station plus one recipe requiring two Ages
         * gives 2.
         */
        public int size() {
            return stationAges.size() + requireAges.size() + untilAges.size();
        }
    }


    /**
     * Shared static state. Every access goes through a synchronized method, so the class lock
     * guards all four.
     */
    private static final Map<String, AgeId> STATIONS = new HashMap<>();
    private static final Map<String, Set<AgeId>> REQUIRE = new HashMap<>();
    private static final Map<String, Set<AgeId>> UNTIL = new HashMap<>();
    private static final List<String> ERRORS = new ArrayList<>();


    private RecipeMarkers() {
    }

    /**
     * A station is exactly one Age. A second, different {@code stationAge} for the same type
     * replaces the first and is recorded as an error naming both.
     */
    public static synchronized void stationAge(String type, String age) {
        Optional<AgeId> parsed = parse("stationAge", type, age);
        if (parsed.isEmpty()) return;
        AgeId old = STATIONS.put(normalize(type), parsed.get());
        // Declaring the same Age twice is not an error, since AgeId values, being enum constants,
        // compare by identity. The key is normalized, but the error keeps the type as given.
        if (old != null && old != parsed.get()) {
            ERRORS.add("stationAge(" + type + "): " + old.id() + " replaced by " + parsed.get().id());
        }
    }

    public static synchronized void requireAge(String recipeId, String age) {
        parse("requireAge", recipeId, age).ifPresent(parsed ->
                REQUIRE.computeIfAbsent(normalize(recipeId), k -> EnumSet.noneOf(AgeId.class)).add(parsed));
    }

    public static synchronized void untilAge(String recipeId, String age) {
        parse("untilAge", recipeId, age).ifPresent(parsed ->
                UNTIL.computeIfAbsent(normalize(recipeId), k -> EnumSet.noneOf(AgeId.class)).add(parsed));
    }


    /**
     * Hands everything over, and clears, so a second drain gives nothing.
     */
    public static synchronized Snapshot drain() {
        // Copied before clearing, so the snapshot shares nothing with the maps that are cleared
        // and refilled.
        Snapshot s = new Snapshot(Map.copyOf(STATIONS), freeze(REQUIRE), freeze(UNTIL),
                List.copyOf(ERRORS));
        STATIONS.clear();
        REQUIRE.clear();
        UNTIL.clear();
        ERRORS.clear();
        return s;
    }

    private static Map<String, Set<AgeId>> freeze(Map<String, Set<AgeId>> m) {
        Map<String, Set<AgeId>> out = new HashMap<>();
        m.forEach((k, v) -> out.put(k, Collections.unmodifiableSet(EnumSet.copyOf(v))));
        return Map.copyOf(out);
    }


    private static Optional<AgeId> parse(String what, String id, String age) {
        // A null id, or one that normalize turns to null, is recorded and dropped before the Age
        // is looked at.
        if (id == null || normalize(id) == null) {
            ERRORS.add(what + ": invalid id '" + id + "'");
            return Optional.empty();
        }
        Optional<AgeId> parsed = AgeId.byId(age);
        if (parsed.isEmpty()) {
            ERRORS.add(what + "(" + id + "): unknown Age '" + age + "'");
        }
        return parsed;
    }

    private static String normalize(String id) {
        return OutputSink.normalize(id);
    }
}
