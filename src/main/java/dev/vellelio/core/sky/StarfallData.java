/*
 * Turns the parsed starfall JSON into an immutable record of the pity length, per-Age fall
 * entries, crater sizes, meteorite metals and the old-crater chance. parse reads sizes, then
 * metals, then ages, because each Age entry is checked against the size and metal ids read before
 * it. Every problem goes into one error list and parsing carries on, so all problems are reported
 * together. If any error was collected, the result carries only the errors, so callers check
 * errors() or valid() before using the maps.
 */
package dev.vellelio.core.sky;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.vellelio.core.age.AgeId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * data/vellelio/vellelio_sky/starfall.json made typed and validated.
 * Any problem is collected in {@code errors} and leaves the data empty.
 */
public record StarfallData(
        int pityNights,
        Map<AgeId, AgeEntry> ages,
        Map<String, Size> sizes,
        Map<String, Metal> metals,
        double oldCraterChance,
        List<String> errors) {

    public static final String OLD_SIZE = "old";
    /**
     * These are the only metal keys parse accepts, and meteoric_iron must be present.
     */
    public static final String METEORIC_IRON = "meteoric_iron";
    public static final String STARSTEEL = "starsteel";

    /** Safe when data is missing: no fall can be planned. */
    public static final StarfallData EMPTY = new StarfallData(0, Map.of(), Map.of(), Map.of(), 0,
            List.of());

    /** One Age's fall: odds, distance ring, size, metal. */
    public record AgeEntry(AgeId age, double chance, int minDistance, int maxDistance,
            String size, String metal) {}

    /** Carve geometry: radius 2..16, depth 1..radius, and the meteorite count range. */
    public record Size(String id, int radius, int depth, int minMeteorites, int maxMeteorites) {}

    /** Meteorite block ids with their weights, and the {@code mix} id. */
    public record Metal(String id, Map<String, Double> mass, String mix) {}

    /**
     * EMPTY has no errors but also no ages, so it is not valid. A parse result without errors
     * always has at least one Age, because an empty ages map adds an error.
     */
    public boolean valid() {
        return errors.isEmpty() && !ages.isEmpty();
    }

    /**
     * The entry that applies at this Age: the one stated for it, or else the
     * nearest one stated below it.
     */
    public Optional<AgeEntry> entryFor(AgeId current) {
        // Stops at the first Age past current, so it relies on AgeId.all() being in ascending
        // ordinal order; the last entry seen wins. Example: with entries at ordinals 0 and 2,
        // current ordinal 3 gets the entry for 2, and current ordinal 1 gets the entry for 0.
        AgeEntry best = null;
        for (AgeId a : AgeId.all()) {
            if (a.ordinal() > current.ordinal()) {
                break;
            }
            AgeEntry e = ages.get(a);
            if (e != null) {
                best = e;
            }
        }
        return Optional.ofNullable(best);
    }

    public Optional<Size> size(String id) {
        return Optional.ofNullable(sizes.get(id));
    }

    public Optional<Metal> metal(String id) {
        return Optional.ofNullable(metals.get(id));
    }

    public static StarfallData parse(JsonObject root) {
        List<String> errors = new ArrayList<>();

        // A missing or non-integer value still adds an error, so the fallback of 8 only lets the
        // range check run and never reaches a returned record.
        int pity = intOr(root, "pity_nights", 8, errors);
        if (pity < 1) {
            errors.add("pity_nights must be at least 1");
        }

        Map<String, Size> sizes = new LinkedHashMap<>();
        JsonObject so = objectOr(root, "sizes", errors);
        // A missing sizes object yields an empty one, so this loop does nothing and the missing
        // old size is reported below.
        for (Map.Entry<String, JsonElement> e : so.entrySet()) {
            if (!e.getValue().isJsonObject()) {
                errors.add("size " + e.getKey() + " is not an object");
                continue;
            }
            JsonObject s = e.getValue().getAsJsonObject();
            int radius = intOr(s, "radius", -1, errors);
            int depth = intOr(s, "depth", -1, errors);
            int[] met = range(s, "meteorites", errors);
            if (radius < 2 || radius > 16) {
                errors.add("size " + e.getKey() + ": radius " + radius + " outside 2..16");
            }
            // When radius fell back to -1, this check fails too. Example: radius 5 with depth 6
            // fails, and depth 5 passes.
            if (depth < 1 || depth > radius) {
                errors.add("size " + e.getKey() + ": depth " + depth + " outside 1..radius");
            }
            // A missing pair arrives as -1..-1 and fails the lower bound. Example: [3, 2] fails
            // because max is below min.
            if (met[0] < 1 || met[1] < met[0] || met[1] > 64) {
                errors.add("size " + e.getKey() + ": meteorites " + met[0] + ".." + met[1]
                        + " outside 1..64");
            }
            sizes.put(e.getKey(), new Size(e.getKey(), radius, depth, met[0], met[1]));
        }
        if (!sizes.containsKey(OLD_SIZE)) {
            errors.add("size \"" + OLD_SIZE + "\" is missing (old craters use it)");
        }

        Map<String, Metal> metals = new LinkedHashMap<>();
        JsonObject mo = objectOr(root, "metals", errors);
        for (Map.Entry<String, JsonElement> e : mo.entrySet()) {
            // Checked before the value's shape, so an unknown key is reported once and skipped.
            if (!e.getKey().equals(METEORIC_IRON) && !e.getKey().equals(STARSTEEL)) {
                errors.add("unknown metal " + e.getKey() + " (" + METEORIC_IRON + ", "
                        + STARSTEEL + ")");
                continue;
            }
            if (!e.getValue().isJsonObject()) {
                errors.add("metal " + e.getKey() + " is not an object");
                continue;
            }
            JsonObject m = e.getValue().getAsJsonObject();
            Map<String, Double> mass = new LinkedHashMap<>();
            JsonObject massObj = objectOr(m, "mass", errors);
            double total = 0;
            for (Map.Entry<String, JsonElement> me : massObj.entrySet()) {
                double w = me.getValue().getAsDouble();
                // Written as a negated greater-than so that a NaN weight is rejected too.
                if (!(w > 0)) {
                    errors.add("metal " + e.getKey() + ": weight of " + me.getKey()
                            + " must be positive");
                }
                if (!me.getKey().contains(":")) {
                    errors.add("metal " + e.getKey() + ": " + me.getKey() + " is not a block id");
                }
                mass.put(me.getKey(), w);
                total += w;
            }
            // The total is summed only for this check: a metal needs at least one block and a
            // positive total weight.
            if (mass.isEmpty() || !(total > 0)) {
                errors.add("metal " + e.getKey() + " has no meteorite blocks");
            }
            // A missing mix becomes a string with no colon, so it is reported.
            String mix = m.has("mix") ? m.get("mix").getAsString() : "";
            if (!mix.contains(":")) {
                errors.add("metal " + e.getKey() + ": mix " + mix + " is not an id");
            }
            metals.put(e.getKey(), new Metal(e.getKey(), Collections.unmodifiableMap(mass), mix));
        }
        if (!metals.containsKey(METEORIC_IRON)) {
            errors.add("metal " + METEORIC_IRON + " is missing (old craters use it)");
        }

        Map<AgeId, AgeEntry> ages = new LinkedHashMap<>();
        JsonObject ao = objectOr(root, "ages", errors);
        for (Map.Entry<String, JsonElement> e : ao.entrySet()) {
            Optional<AgeId> age = AgeId.byId(e.getKey());
            // Only a key equal to the Age's own id counts. A key that byId resolves but spells
            // differently is reported as unknown.
            if (age.isEmpty() || !e.getKey().equals(age.get().id())) {
                errors.add("unknown Age " + e.getKey());
                continue;
            }
            if (!e.getValue().isJsonObject()) {
                errors.add("Age " + e.getKey() + " is not an object");
                continue;
            }
            JsonObject a = e.getValue().getAsJsonObject();
            // -1 marks a missing chance, so absence shows up as a range error below.
            double chance = a.has("chance") ? a.get("chance").getAsDouble() : -1;
            int[] dist = range(a, "distance", errors);
            String size = a.has("size") ? a.get("size").getAsString() : "";
            String metal = a.has("metal") ? a.get("metal").getAsString() : "";
            if (chance < 0 || chance > 1) {
                errors.add("Age " + e.getKey() + ": chance " + chance + " outside 0..1");
            }
            // Example: [16, 10000] passes; [8, 100] fails its lower bound, and a missing pair
            // fails as -1..-1.
            if (dist[0] < 16 || dist[1] < dist[0] || dist[1] > 10000) {
                errors.add("Age " + e.getKey() + ": distance " + dist[0] + ".." + dist[1]
                        + " outside 16..10000");
            }
            // The maps above include entries that failed their own checks, so only ids not read at
            // all are reported here.
            if (!sizes.containsKey(size)) {
                errors.add("Age " + e.getKey() + ": unknown size " + size);
            }
            if (!metals.containsKey(metal)) {
                errors.add("Age " + e.getKey() + ": unknown metal " + metal);
            }
            ages.put(age.get(), new AgeEntry(age.get(), chance, dist[0], dist[1], size, metal));
        }
        if (ages.isEmpty()) {
            errors.add("no Age has a fall");
        }

        // The old_craters block is optional; without it the chance stays 0.
        double oldChance = 0;
        if (root.has("old_craters")) {
            JsonObject oc = root.getAsJsonObject("old_craters");
            oldChance = oc.has("chance") ? oc.get("chance").getAsDouble() : 0;
            if (oldChance < 0 || oldChance > 1) {
                errors.add("old_craters.chance " + oldChance + " outside 0..1");
            }
        }

        // Any error discards every parsed value and keeps only an immutable copy of the messages,
        // alongside the same zero data as EMPTY.
        if (!errors.isEmpty()) {
            return new StarfallData(0, Map.of(), Map.of(), Map.of(), 0, List.copyOf(errors));
        }
        return new StarfallData(pity,
                Collections.unmodifiableMap(ages),
                Collections.unmodifiableMap(sizes),
                Collections.unmodifiableMap(metals),
                oldChance, List.of());
    }

    /**
     * On a missing key, or on any runtime exception from Gson's conversion (such as text in place
     * of a number), it records an error naming only the key and returns the fallback.
     */
    private static int intOr(JsonObject o, String key, int fallback, List<String> errors) {
        if (!o.has(key)) {
            errors.add(key + " is missing");
            return fallback;
        }
        try {
            return o.get(key).getAsInt();
        } catch (RuntimeException e) {
            errors.add(key + " is not a number");
            return fallback;
        }
    }

    /**
     * Returns a fresh empty object on failure, so callers iterate it without a null check.
     */
    private static JsonObject objectOr(JsonObject o, String key, List<String> errors) {
        if (!o.has(key) || !o.get(key).isJsonObject()) {
            errors.add(key + " is missing or not an object");
            return new JsonObject();
        }
        return o.getAsJsonObject(key);
    }

    /** Returns [min,max]; {-1,-1} when not a two-element array (caller reports). */
    private static int[] range(JsonObject o, String key, List<String> errors) {
        if (!o.has(key) || !o.get(key).isJsonArray() || o.getAsJsonArray(key).size() != 2) {
            errors.add(key + " must be a pair [min, max]");
            return new int[]{-1, -1};
        }
        JsonArray a = o.getAsJsonArray(key);
        return new int[]{a.get(0).getAsInt(), a.get(1).getAsInt()};
    }
}
