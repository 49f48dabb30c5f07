/*
 * Turns the sky harvest JSON object into typed aurora and storm settings, collecting every problem
 * rather than stopping at the first. parse reads each field through small helpers, which record an
 * error and return a placeholder (an empty object, 0 or an empty string). It then checks the range
 * or shape of each value, and builds records from the parsed values only if the error list is
 * still empty. valid() reports whether that list is empty, which is how a rejected file is told
 * apart from an accepted one.
 */
package dev.vellelio.core.sky;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsed form of {@code data/vellelio/vellelio_sky/sky_harvest.json}
 * (the aurora settings and the storm settings) as an immutable record.
 * Parsing is all-or-nothing: {@link #DEFAULT} is the built-in fallback and
 * {@link #parse} returns its values with the failures listed if any check
 * fails.
 */
public record SkyHarvestData(Aurora aurora, Storm storm, List<String> errors) {

    /** Aurora settings. */
    public record Aurora(int minY, int referenceY, double maxAverageTemp,
                         double chanceCold, double chanceWarm, double mbPerHour,
                         double coldHalfFactor, int netCapacity, int shareRadius,
                         List<Integer> colors, double spawnOffset) {}

    /** Storm settings. */
    public record Storm(int meanStrikeTicksRain, double thunderFactor,
                        int sandPerStrike, String input, String result) {}

    /** Built-in fallback values. */
    public static final SkyHarvestData DEFAULT = new SkyHarvestData(
            new Aurora(140, 140, -10.0, 1.0, 1.0, 100.0, 2.0, 4000, 1,
                    List.of(0x3CFF9E, 0x7A5CFF), 2.5),
            new Storm(4800, 4.0, 4, "#c:sands", "vellelio:storm_glass"),
            List.of());

    /**
     * True exactly when parsing recorded no errors. A rejected parse is invalid even though it
     * carries the same settings as DEFAULT.
     */
    public boolean valid() {
        return errors.isEmpty();
    }

    public static SkyHarvestData parse(JsonObject root) {
        List<String> errors = new ArrayList<>();

        // A missing aurora section becomes an empty object. Every required key below is then
        // reported as missing and fails its range check on the placeholder 0, giving several
        // messages for one cause.
        JsonObject a = object(root, "aurora", errors);
        // Helper messages name only the bare key, e.g. "min_y is missing", while the range
        // messages below use the full path, e.g. "aurora.min_y".
        int minY = intOr(a, "min_y", errors);
        int refY = intOr(a, "reference_y", errors);
        double maxTemp = doubleOr(a, "max_average_temp", errors);
        JsonObject nc = object(a, "night_chance", errors);
        double cold = doubleOr(nc, "cold", errors);
        double warm = doubleOr(nc, "warm", errors);
        double mbPerHour = doubleOr(a, "mb_per_hour", errors);
        // Optional key: when cold_half_factor is absent, the value 2.0 is used without an error.
        double coldFactor = a.has("cold_half_factor")
                ? doubleOr(a, "cold_half_factor", errors) : 2.0;
        int capacity = intOr(a, "net_capacity", errors);
        int share = intOr(a, "share_radius", errors);
        // Optional key: an absent spawn_offset becomes 0.0, not the 2.5 in DEFAULT.
        double spawnOffset = a.has("spawn_offset")
                ? doubleOr(a, "spawn_offset", errors) : 0.0;

        // Colors are optional: an absent key or a non-array value gives an empty list and no
        // error. Within an array, each bad element is reported and skipped.
        List<Integer> colors = new ArrayList<>();
        if (a.has("colors") && a.get("colors").isJsonArray()) {
            for (JsonElement e : a.get("colors").getAsJsonArray()) {
                // Non-primitive elements become the empty string so they fail the pattern. A
                // number such as 123 becomes "123" and fails too, because the # is required.
                String s = e.isJsonPrimitive() ? e.getAsString() : "";
                if (!s.matches("#[0-9A-Fa-f]{6}")) {
                    errors.add("aurora.colors: " + e + " is not #RRGGBB");
                    continue;
                }
                // Drops the # and reads six hex digits, so "#3CFF9E" becomes 0x3CFF9E, as in
                // DEFAULT.
                colors.add(Integer.parseInt(s.substring(1), 16));
            }
        }

        // Range checks: a value of the right type can still be out of bounds.
        if (minY < -64 || minY > 320) errors.add("aurora.min_y " + minY + " outside -64..320");
        if (refY < -64 || refY > 320) errors.add("aurora.reference_y " + refY + " outside -64..320");
        if (maxTemp < -60 || maxTemp > 60) errors.add("aurora.max_average_temp " + maxTemp + " outside -60..60");
        if (cold < 0 || cold > 1) errors.add("aurora.night_chance.cold " + cold + " outside 0..1");
        if (warm < 0 || warm > 1) errors.add("aurora.night_chance.warm " + warm + " outside 0..1");
        // Zero is excluded here, so a missing mb_per_hour, which reads as 0, always fails this
        // check as well.
        if (mbPerHour <= 0 || mbPerHour > 100_000) errors.add("aurora.mb_per_hour " + mbPerHour + " outside 0..100000");
        if (coldFactor < 1 || coldFactor > 16) errors.add("aurora.cold_half_factor " + coldFactor + " outside 1..16");
        // Worked case: an omitted net_capacity logs "net_capacity is missing" and then
        // "aurora.net_capacity 0 outside 1000..1000000".
        if (capacity < 1000 || capacity > 1_000_000) errors.add("aurora.net_capacity " + capacity + " outside 1000..1000000");
        if (share < 0 || share > 8) errors.add("aurora.share_radius " + share + " outside 0..8");
        if (spawnOffset < 0 || spawnOffset > 30) errors.add("aurora.spawn_offset " + spawnOffset + " outside 0..30");

        // Storm fields are read even after aurora errors, so one pass reports the problems of both
        // sections.
        JsonObject s = object(root, "storm", errors);
        int mean = intOr(s, "mean_strike_ticks_rain", errors);
        double factor = doubleOr(s, "thunder_factor", errors);
        int sand = intOr(s, "sand_per_strike", errors);
        // string() accepts any primitive, so a number such as 5 becomes "5" and is caught by the
        // shape checks below instead.
        String input = string(s, "input", errors);
        String result = string(s, "result", errors);

        if (mean < 20 || mean > 10_000_000) errors.add("storm.mean_strike_ticks_rain " + mean + " outside 20..10000000");
        if (factor < 1 || factor > 100) errors.add("storm.thunder_factor " + factor + " outside 1..100");
        if (sand < 1 || sand > 64) errors.add("storm.sand_per_strike " + sand + " outside 1..64");
        // Only the shape is checked here; whether the id or tag resolves is not.
        if (!input.replaceFirst("^#", "").contains(":")) errors.add("storm.input " + input + " is not an id or #tag");
        // Examples: "#c:sands" passes the input check once its # is dropped, while "sand" fails
        // it. A result such as "#c:glass" fails because it must be a plain namespaced id.
        if (!result.contains(":") || result.startsWith("#")) errors.add("storm.result " + result + " is not an item id");

        // Any error swaps in DEFAULT's settings as a whole, never a mix of parsed and default
        // values.
        if (!errors.isEmpty()) {
            return new SkyHarvestData(DEFAULT.aurora, DEFAULT.storm, List.copyOf(errors));
        }
        return new SkyHarvestData(
                new Aurora(minY, refY, maxTemp, cold, warm, mbPerHour, coldFactor,
                        capacity, share, List.copyOf(colors), spawnOffset),
                new Storm(mean, factor, sand, input, result),
                List.of());
    }

    /**
     * Returns a new empty object when the key is absent or holds a non-object, so callers keep
     * reading from it without null checks.
     */
    private static JsonObject object(JsonObject o, String key, List<String> errors) {
        if (!o.has(key) || !o.get(key).isJsonObject()) {
            errors.add(key + " is missing or not an object");
            return new JsonObject();
        }
        return o.getAsJsonObject(key);
    }

    /**
     * Gson's getAsInt throws on non-integer strings, on objects and on JSON null, and each of
     * these is reported as "not a number". A fractional number such as 1.5 is truncated to 1
     * without an error.
     */
    private static int intOr(JsonObject o, String key, List<String> errors) {
        try {
            if (o.has(key)) return o.get(key).getAsInt();
        } catch (RuntimeException ignored) {
            errors.add(key + " is not a number");
            return 0;
        }
        errors.add(key + " is missing");
        return 0;
    }

    /**
     * Same contract as intOr, for doubles: a missing or unreadable value records one error and
     * returns 0, and the range checks then judge that 0 too.
     */
    private static double doubleOr(JsonObject o, String key, List<String> errors) {
        try {
            if (o.has(key)) return o.get(key).getAsDouble();
        } catch (RuntimeException ignored) {
            errors.add(key + " is not a number");
            return 0;
        }
        errors.add(key + " is missing");
        return 0;
    }

    /**
     * Numbers and booleans pass as their text. Only an absent key, JSON null or a non-primitive
     * value gives the empty string and a "missing" error.
     */
    private static String string(JsonObject o, String key, List<String> errors) {
        if (!o.has(key) || !o.get(key).isJsonPrimitive()) {
            errors.add(key + " is missing");
            return "";
        }
        return o.get(key).getAsString();
    }
}
