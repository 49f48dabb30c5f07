package dev.vellelio.core.shrine;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validated shrine data, parsed from the raw JSON map of {@code data/<namespace>/vellelio_shrine/}:
 * <ul>
 * <li>{@code tier/age_<0-8>.json}: {@code offering} (item id, required), {@code beam} ({@code #RRGGBB},
 * default white), optional {@code tally} (a {@link TallyRequirement} whose age defaults to the file's
 * key) and {@code rites} (array of rites);</li>
 * <li>{@code gathering.json}: {@code rites} of the Gathering of Ages.</li>
 * </ul>
 * Plus the errors and warnings found.
 */
public record ShrineData(
        Map<Integer, ShrineTier> tiers,
        Map<String, String> offerings,
        Map<String, TallyRequirement> tallies,
        List<ShrineTier.Rite> gatheringRites,
        List<String> errors,
        List<String> warnings) {

    /** No tiers, offerings or rites. */
    public static final ShrineData EMPTY = new ShrineData(Map.of(), Map.of(), Map.of(), List.of(), List.of(), List.of());

    /** Number of shrine tiers. */
    public static final int TIERS = 9;

    private static final Pattern TIER_KEY = Pattern.compile("age_[0-8]");
    private static final Pattern COLOR = Pattern.compile("#?([0-9a-fA-F]{6})");

    /** Tier {@code index} (0-based), if defined. */
    public Optional<ShrineTier> tier(int index) {
        return Optional.ofNullable(tiers.get(index));
    }

    /** The offering item id of tier {@code tier}, the goal of Age {@code tier}. */
    public Optional<String> offeringFor(int tier) {
        return Optional.ofNullable(offerings.get("age_" + tier));
    }

    /** The tally tier {@code tier} asks for, if any. */
    public Optional<TallyRequirement> tallyFor(int tier) {
        return Optional.ofNullable(tallies.get("age_" + tier));
    }

    /** Parses every file; a broken file is reported and skipped. */
    public static ShrineData parse(Map<String, JsonElement> files) {
        Map<Integer, ShrineTier> tiers = new TreeMap<>();
        Map<String, String> offerings = new TreeMap<>();
        Map<String, TallyRequirement> tallies = new TreeMap<>();
        List<ShrineTier.Rite> gathering = List.of();
        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();

        for (Map.Entry<String, JsonElement> e : new TreeMap<>(files).entrySet()) {
            String id = e.getKey();
            String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
            try {
                if (!e.getValue().isJsonObject()) throw new IllegalArgumentException("not a JSON object");
                JsonObject o = e.getValue().getAsJsonObject();
                if (path.startsWith("tier/")) {
                    String key = path.substring("tier/".length());
                    if (!TIER_KEY.matcher(key).matches()) {
                        throw new IllegalArgumentException("tier file name '" + key + "' is not age_0..age_8");
                    }
                    int index = key.charAt(key.length() - 1) - '0';
                    String offering = resourceId(required(o, "offering"));
                    Optional<TallyRequirement> tally = o.has("tally")
                            ? Optional.of(TallyRequirement.parse(key, o.getAsJsonObject("tally"))) : Optional.empty();
                    ShrineTier tier = new ShrineTier(index, rites(o, false), new ShrineTier.Response(color(o)));
                    if (tiers.containsKey(index)) warnings.add(id + " overrides an earlier definition of " + key);
                    tiers.put(index, tier);
                    offerings.put(key, offering);
                    tally.ifPresentOrElse(t -> tallies.put(key, t), () -> tallies.remove(key));
                } else if (path.equals("gathering")) {
                    gathering = rites(o, true);
                } else {
                    warnings.add(id + ": unknown shrine data file, ignored");
                }
            } catch (RuntimeException ex) {
                errors.add(id + ": " + ex.getMessage());
            }
        }
        for (int t = 0; t < TIERS; t++) {
            if (!tiers.containsKey(t)) warnings.add("tier age_" + t + " is not defined");
        }
        return new ShrineData(Map.copyOf(tiers), Map.copyOf(offerings), Map.copyOf(tallies), gathering,
                List.copyOf(errors), List.copyOf(warnings));
    }

    private static List<ShrineTier.Rite> rites(JsonObject o, boolean required) {
        if (!o.has("rites")) {
            if (required) throw new IllegalArgumentException("'rites' is required");
            return List.of();
        }
        if (!o.get("rites").isJsonArray()) throw new IllegalArgumentException("'rites' must be an array");
        List<ShrineTier.Rite> out = new ArrayList<>();
        for (JsonElement r : o.getAsJsonArray("rites")) {
            if (!r.isJsonObject()) throw new IllegalArgumentException("a rite must be an object");
            out.add(parseRite(r.getAsJsonObject()));
        }
        return List.copyOf(out);
    }

    private static int color(JsonObject o) {
        if (!o.has("beam")) return 0xFFFFFF;
        Matcher m = COLOR.matcher(o.get("beam").getAsString().trim());
        if (!m.matches()) throw new IllegalArgumentException("'beam' is not #RRGGBB");
        return Integer.parseInt(m.group(1), 16);
    }

    /**
     * One rite: {@code type} (required, lower case), {@code amount} (FE, required for the energy
     * rites), {@code min} (players, default 1), {@code hint} (lang key), {@code key} (one multiblock
     * character, required for the energy and block state rites), {@code property} and {@code value}
     * (required for block state rites). Errors are thrown as runtime exceptions.
     */
    public static ShrineTier.Rite parseRite(JsonObject o) {
        String typeName = required(o, "type");
        ShrineTier.Rite.Type type;
        try {
            type = ShrineTier.Rite.Type.valueOf(typeName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("unknown rite type '" + typeName + "'");
        }
        long amount = o.has("amount") ? o.get("amount").getAsLong() : 0L;
        int min = o.has("min") ? o.get("min").getAsInt() : 1;
        String hint = o.has("hint") ? o.get("hint").getAsString() : "";
        String key = o.has("key") ? o.get("key").getAsString() : "";
        String property = o.has("property") ? o.get("property").getAsString() : "";
        String value = o.has("value") ? o.get("value").getAsString() : "";
        String what = "rite '" + typeName + "'";
        if (!key.isEmpty() && key.length() != 1) throw new IllegalArgumentException(what + ": 'key' must be one character");
        switch (type) {
            case ENERGY, ENERGY_CONSUME -> {
                if (amount < 1) throw new IllegalArgumentException(what + " needs a positive 'amount'");
                if (key.isEmpty()) throw new IllegalArgumentException(what + " needs a 'key'");
            }
            case BLOCKSTATE -> {
                if (key.isEmpty() || property.isEmpty() || value.isEmpty()) {
                    throw new IllegalArgumentException(what + " needs 'key', 'property' and 'value'");
                }
            }
            case PLAYERS_PRAYING -> {
                if (min < 1) throw new IllegalArgumentException(what + ": 'min' must be positive");
            }
            case SKY -> {
            }
        }
        return new ShrineTier.Rite(type, amount, min, hint, key.isEmpty() ? '0' : key.charAt(0), property, value);
    }

    private static String required(JsonObject o, String key) {
        if (!o.has(key) || o.get(key).isJsonNull()) throw new IllegalArgumentException("'" + key + "' is required");
        return o.get(key).getAsString();
    }

    /** Validates a resource id; one without a namespace gets "minecraft". */
    public static String resourceId(String s) {
        String v = s.trim();
        if (!v.matches("([a-z0-9_.-]+:)?[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("'" + s + "' is not a resource id");
        }
        return v.contains(":") ? v : "minecraft:" + v;
    }
}
