/*
 * Turns datapack JSON, keyed by resource id, into immutable Wayshrine types, per-age offering item
 * ids and per-age rite lists. A bad file is recorded as an error and parsing carries on with the
 * next one. Files are visited in sorted id order and routed by the path after the namespace:
 * offerings, rite/age_N or type/id. Any other path is warned about and skipped. Lookups by age
 * fall back to the newest defined age at or below the current one, so a datapack needs entries
 * only where something changes.
 */
package dev.vellelio.core.wayshrine;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.shrine.ShrineData;
import dev.vellelio.core.shrine.ShrineTier;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validated Wayshrine data, parsed from the raw JSON map: types, one offering
 * item per age and rites per age, plus the errors and warnings found.
 */
public record WayshrineData(
        Map<String, Type> types,
        Map<String, String> offerings,
        Map<String, List<ShrineTier.Rite>> rites,
        List<String> errors,
        List<String> warnings) {

    /** No types, offerings or rites. */
    public static final WayshrineData EMPTY = new WayshrineData(Map.of(), Map.of(), Map.of(), List.of(), List.of());

    /** Rite types allowed at Wayshrines. */
    public static final Set<ShrineTier.Rite.Type> RITE_TYPES = Set.of(
            ShrineTier.Rite.Type.BLOCKSTATE, ShrineTier.Rite.Type.SKY,
            ShrineTier.Rite.Type.PLAYERS_PRAYING, ShrineTier.Rite.Type.ENERGY);

    /**
     * Used with matches(), so the whole key must be age_ plus one digit from 1 to 9; age_0 and
     * age_10 are refused.
     */
    private static final Pattern AGE_KEY = Pattern.compile("age_[1-9]");
    /**
     * An optional # then exactly six hex digits, captured in group 1, so #D8E6F0 and d8e6f0 parse
     * alike.
     */
    private static final Pattern COLOR = Pattern.compile("#?([0-9a-fA-F]{6})");
    private static final Pattern TYPE_ID = Pattern.compile("[a-z0-9_]+");

    /**
     * When the JSON omits them, parseType sets lightKey to 'L' and ruinBeam to 0xD8E6F0.
     */
    public record Type(String id, String structure, String multiblock, AgeId minAge, char lightKey, int ruinBeam) {}

    public Optional<Type> type(String id) {
        return Optional.ofNullable(types.get(id));
    }

    /** The offering for the current age, reusing the newest defined age at or below. */
    public Optional<String> offeringFor(AgeId current) {
        return atOrBelow(offerings, current);
    }

    /** Rites for the current age, reusing the newest defined age at or below. */
    public List<ShrineTier.Rite> ritesFor(AgeId current) {
        return atOrBelow(rites, current).orElse(List.of());
    }

    public static <T> Optional<T> atOrBelow(Map<String, T> byAge, AgeId current) {
        // Walks ordinals down from current to AGE_1 and looks each up by id through
        // AgeId.all().get(i), which relies on all() being indexed by ordinal. With entries for
        // age_1 and age_3 and current age_5, age_5 and age_4 miss and age_3's value is returned.
        for (int i = current.ordinal(); i >= AgeId.AGE_1.ordinal(); i--) {
            T v = byAge.get(AgeId.all().get(i).id());
            if (v != null) return Optional.of(v);
        }
        return Optional.empty();
    }

    public static WayshrineData parse(Map<String, JsonElement> files) {
        Map<String, Type> types = new TreeMap<>();
        Map<String, String> offerings = new TreeMap<>();
        Map<String, List<ShrineTier.Rite>> rites = new TreeMap<>();
        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();

        // The TreeMap copy fixes the visiting order by full id, so which file wins an override,
        // and the order of messages, do not depend on the input map.
        for (Map.Entry<String, JsonElement> e : new TreeMap<>(files).entrySet()) {
            String id = e.getKey();
            // Strips the namespace, so a:type/forest_ring and b:type/forest_ring both route as
            // type/forest_ring and define the same type.
            String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
            try {
                // Any RuntimeException in this block rejects only this file, including Gson's from
                // getAsString or getAsJsonObject on a value of the wrong shape.
                if (!e.getValue().isJsonObject()) throw new IllegalArgumentException("not a JSON object");
                JsonObject o = e.getValue().getAsJsonObject();
                if (path.equals("offerings")) {
                    // Entries are first gathered locally, so one bad key or item id keeps all of
                    // this file's offerings out. A later offerings file overwrites earlier ages
                    // without a warning.
                    Map<String, String> parsed = new TreeMap<>();
                    for (Map.Entry<String, JsonElement> m : o.entrySet()) {
                        if (!AGE_KEY.matcher(m.getKey()).matches()) {
                            throw new IllegalArgumentException("offering key '" + m.getKey() + "' is not age_1..age_9");
                        }
                        parsed.put(m.getKey(), resourceId(m.getValue().getAsString()));
                    }
                    offerings.putAll(parsed);
                } else if (path.startsWith("rite/")) {
                    // rite/age_3 gives age_3; a nested path such as rite/x/age_3 fails the age
                    // check below.
                    String age = path.substring("rite/".length());
                    if (!AGE_KEY.matcher(age).matches()) {
                        throw new IllegalArgumentException("rite file name '" + age + "' is not age_1..age_9");
                    }
                    List<ShrineTier.Rite> list = new ArrayList<>();
                    if (!o.has("rites") || !o.get("rites").isJsonArray()) {
                        throw new IllegalArgumentException("'rites' must be an array");
                    }
                    // a rite type outside RITE_TYPES rejects the whole file
                    for (JsonElement r : o.getAsJsonArray("rites")) {
                        // A non-object array element makes getAsJsonObject throw, which rejects
                        // the file like a bad rite type does.
                        ShrineTier.Rite rite = ShrineData.parseRite(r.getAsJsonObject());
                        if (!RITE_TYPES.contains(rite.type())) {
                            throw new IllegalArgumentException("rite type '"
                                    + rite.type().name().toLowerCase(Locale.ROOT) + "' is not used at Wayshrines");
                        }
                        list.add(rite);
                    }
                    // A later file for the same age replaces this list without a warning, unlike
                    // types.
                    rites.put(age, List.copyOf(list));
                } else if (path.startsWith("type/")) {
                    String tid = path.substring("type/".length());
                    if (!TYPE_ID.matcher(tid).matches()) {
                        throw new IllegalArgumentException("type id '" + tid + "' must be [a-z0-9_]");
                    }
                    if (types.containsKey(tid)) warnings.add(id + " overrides an earlier definition of type " + tid);
                    types.put(tid, parseType(tid, o));
                } else {
                    warnings.add(id + ": unknown Wayshrine data file, ignored");
                }
            } catch (RuntimeException ex) {
                errors.add(id + ": " + ex.getMessage());
            }
        }
        // The copies make the result immutable; Map.copyOf does not keep the TreeMap's sorted
        // order, so iteration order of the returned maps is unspecified.
        return new WayshrineData(Map.copyOf(types), Map.copyOf(offerings), Map.copyOf(rites),
                List.copyOf(errors), List.copyOf(warnings));
    }

    static Type parseType(String tid, JsonObject o) {
        String structure = resourceId(required(o, "structure"));
        String multiblock = resourceId(required(o, "multiblock"));
        String age = required(o, "min_age");
        // Any age that byId finds but that sits before AGE_1 is refused with the same message as
        // an unknown id.
        AgeId minAge = AgeId.byId(age).filter(a -> a.ordinal() >= AgeId.AGE_1.ordinal())
                .orElseThrow(() -> new IllegalArgumentException("'min_age' " + age + " is not age_1..age_9"));
        String key = o.has("light_key") ? o.get("light_key").getAsString() : "L";
        // Exactly one character is required; an empty or longer value is refused rather than
        // truncated.
        if (key.length() != 1 || key.equals("0") || key.equals("_")) {
            throw new IllegalArgumentException("'light_key' must be one character other than 0 and _");
        }
        int beam = 0xD8E6F0; // default ruin beam colour
        if (o.has("ruin_beam")) {
            Matcher m = COLOR.matcher(o.get("ruin_beam").getAsString().trim());
            if (!m.matches()) throw new IllegalArgumentException("'ruin_beam' is not #RRGGBB");
            // Base-16 parse of the six digits, so #FF8000 gives 0xFF8000 with no alpha bits.
            beam = Integer.parseInt(m.group(1), 16);
        }
        return new Type(tid, structure, multiblock, minAge, key.charAt(0), beam);
    }

    private static String required(JsonObject o, String key) {
        // A missing or JSON-null value is refused here; a number or boolean primitive passes
        // through getAsString as its text.
        if (!o.has(key) || o.get(key).isJsonNull()) throw new IllegalArgumentException("'" + key + "' is required");
        return o.get(key).getAsString();
    }

    /** Validates a resource id; one without a namespace gets "minecraft". */
    static String resourceId(String s) {
        String v = s.trim();
        // Runs on the trimmed text: lowercase only, dots and dashes allowed in the namespace,
        // slashes too in the path.
        if (!v.matches("([a-z0-9_.-]+:)?[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("'" + s + "' is not a resource id");
        }
        // "stone" becomes "minecraft:stone"; an id that has a namespace comes back trimmed but
        // otherwise unchanged.
        return v.contains(":") ? v : "minecraft:" + v;
    }
}
