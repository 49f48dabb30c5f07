package dev.vellelio.core.ark;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * The ruleset for the archipelago: for each island, the flora it takes, the fauna it names, the work that wakes it, the crown offering and the
 * stage templates.
 *
 * <p>Each file describes one island; when two files describe the same island, the later one (by id) replaces the earlier one.
 */
public record ArkData(Map<Integer, Island> islands, List<String> errors, List<String> warnings, List<String> skipped) {

    /**
     * The ruleset before the first apply. No island has rules, so every island takes nothing.
     */
    public static final ArkData EMPTY = new ArkData(Map.of(), List.of(), List.of(), List.of());

    /** Islands 0..8. */
    public static final int ISLANDS = 9;

    /** The stage groups, one template per group per island. */
    public static final List<String> GROUPS = List.of("flora", "fauna", "work");

    /** The group name of the crown offering. */
    public static final String CROWN = "crown";

    /** Every group an island can have: the three staged ones, plus the crown. */
    public static final List<String> ALL_GROUPS = List.of("flora", "fauna", "work", CROWN);

    /** Something an island's ruleset picks by: every item id under one tag, or explicit ids. */
    public record Selector(String tag, List<String> ids) {
        /**
         * selector() lets exactly one of tag and ids be non-empty, so an empty tag means the ids
         * are the choice.
         */
        public boolean byTag() {
            return !tag.isEmpty();
        }

        @Override
        public String toString() {
            return byTag() ? "#" + tag : ids.toString();
        }
    }

    /** One choice in the flora requirement: {@code distinct} different items from the selector, or {@code count} items with no variety
     *  demanded. Exactly one of the two is set. */
    public record Flora(Selector what, int distinct, int count) {
        /**
         * parseIsland allows exactly one of distinct and count to be positive. For example,
         * distinct 3 with count 0 needs 3.
         */
        public int needed() {
            return distinct > 0 ? distinct : count;
        }
    }

    public enum WorkType { BLOCKSTATE, ENERGY, KINETIC }

    /** One kind of work that may be observed for an island.
     *  {@code blockstate}: some block carrying {@code property} at {@code value} (any of {@code values})
     *  or at least {@code min}. {@code energy}: anything holding {@code amount} FE. {@code kinetic}: anything spinning at {@code rpm}. */
    public record Work(WorkType type, String block, String tag, String property, List<String> values, int min,
                       long amount, int rpm) {
        @Override
        public String toString() {
            // parseWork sets exactly one of block and tag. The tag is stored without its '#', so
            // the '#' is added back for display.
            var what = !block.isEmpty() ? block : "#" + tag;
            return switch (type) {
                // Listed values take precedence over min. Property age with min 3 reads
                // "[age>=3]"; values [a, b] read "[age=a|b]".
                case BLOCKSTATE -> what + "[" + property + (values.isEmpty() ? ">=" + min : "=" + String.join("|", values)) + "]";
                case ENERGY -> what + " holding " + amount + " FE";
                case KINETIC -> what + " at " + rpm + " RPM";
            };
        }
    }

    /** One crown entry: what is offered and how many are needed. */
    public record CrownEntry(Selector what, int count) {}

    /**
     * All lists are immutable. Flora and work always have at least one entry. Stages always has
     * GROUPS.size() templates. Fauna and crown may be empty.
     */
    public record Island(
            int island,
            List<Flora> flora, //                            the flora requirement
            List<String> fauna, //                           entity ids
            List<Work> work, //                              the work rules
            List<CrownEntry> crown, //                       the crown offering
            List<String> stages //                           one template per group
    ) {
        /**
         * Island 4 gives "age_4".
         */
        public String age() {
            return "age_" + island;
        }

        public boolean hasFauna() {
            return !fauna.isEmpty();
        }

        public boolean hasCrown() {
            return !crown.isEmpty();
        }
    }

    /**
     * Empty when no file defined this island, or when every file defining it was rejected.
     */
    public Optional<Island> island(int island) {
        return Optional.ofNullable(islands.get(island));
    }

    /** Parse every file: errors name the file, and one bad file takes no other with it. Conditions are tested with the supplied predicate
     *  so this stays free of Minecraft classes. */
    public static ArkData parse(Map<String, JsonElement> files, Predicate<JsonArray> conditionsMet) {
        // A TreeMap keeps the islands unique by number, so a later file simply overwrites an
        // earlier one.
        var islands = new TreeMap<Integer, Island>();
        var errors = new ArrayList<String>();
        var warnings = new ArrayList<String>();
        var skipped = new ArrayList<String>();
        // Files are walked in sorted id order, whatever order the caller's map has. This makes
        // "the later file replaces the earlier one" deterministic.
        for (var e : new TreeMap<>(files).entrySet()) {
            try {
                // Skips are recorded while parsing, so a file rejected further on may already have
                // added entries to skipped.
                var island = parseIsland(e.getValue().getAsJsonObject(), conditionsMet, skipped, e.getKey());
                if (islands.containsKey(island.island())) {
                    warnings.add(e.getKey() + ": island " + island.island() + " is defined again; this file replaces the earlier one");
                }
                // This line is reached only when the whole file parsed. A rejected file therefore
                // leaves an earlier definition of the same island in place.
                islands.put(island.island(), island);
            } catch (RuntimeException ex) {
                // Gson's getAs* calls throw unchecked exceptions on wrong shapes or types.
                // Catching RuntimeException turns any malformed file into one error line.
                errors.add(e.getKey() + ": " + ex.getMessage());
            }
        }
        return new ArkData(Map.copyOf(islands), List.copyOf(errors), List.copyOf(warnings), List.copyOf(skipped));
    }

    /**
     * Checks run in order and the first failure becomes the file's error.
     */
    static Island parseIsland(JsonObject o, Predicate<JsonArray> conditionsMet, List<String> skipped, String id) {
        if (!o.has("island")) {
            throw new IllegalArgumentException("'island' (0..8) is missing");
        }
        var island = o.get("island").getAsInt();
        if (island < 0 || island >= ISLANDS) {
            throw new IllegalArgumentException("'island' must be 0..8, was " + island);
        }

        var flora = new ArrayList<Flora>();
        // Flora may be a single object or a list. When it is absent, the list is empty and the
        // check below rejects the file.
        for (var f : objects(o.get("flora"), "flora")) {
            var s = selector(f, "flora");
            var distinct = f.has("distinct") ? f.get("distinct").getAsInt() : 0;
            var count = f.has("count") ? f.get("count").getAsInt() : 0;
            // Zero and negative both count as unset. Both unset, or both set (for example distinct
            // 2 with count 5), is rejected.
            if ((distinct > 0) == (count > 0)) {
                throw new IllegalArgumentException("a flora option needs either 'distinct' or 'count' (>= 1)");
            }
            flora.add(new Flora(s, distinct, count));
        }
        if (flora.isEmpty()) {
            throw new IllegalArgumentException("'flora' needs at least one option");
        }

        // Fauna is optional. Without "entities" the list stays empty and hasFauna() is false.
        var fauna = new ArrayList<String>();
        if (o.has("fauna")) {
            var fo = o.getAsJsonObject("fauna");
            if (fo.has("entities")) {
                for (var entity : fo.getAsJsonArray("entities")) {
                    fauna.add(entity.getAsString());
                }
            }
        }

        var work = new ArrayList<Work>();
        for (var w : objects(o.get("work"), "work")) {
            work.add(parseWork(w));
        }
        if (work.isEmpty()) {
            throw new IllegalArgumentException("'work' needs at least one rule");
        }

        var crown = new ArrayList<CrownEntry>();
        if (o.has("crown")) {
            for (var e : o.getAsJsonArray("crown")) {
                var c = e.getAsJsonObject();
                //  An entry whose conditions are not met is left out of the offer, and the skip is recorded.
                if (c.has("neoforge:conditions") && !conditionsMet.test(c.getAsJsonArray("neoforge:conditions"))) {
                    skipped.add(id + ": crown entry " + (c.has("tag") ? c.get("tag") : c.get("item")) + " left out (its conditions are not met)");
                    continue;
                }
                // Conditions are tested before count and selector. An entry that is left out is
                // therefore never validated.
                var count = c.has("count") ? c.get("count").getAsInt() : 1;
                if (count < 1) {
                    throw new IllegalArgumentException("a crown entry needs 'count' >= 1");
                }
                crown.add(new CrownEntry(selector(c, "crown"), count));
            }
        }

        var stages = new ArrayList<String>();
        if (o.has("stages")) {
            for (var s : o.getAsJsonArray("stages")) {
                stages.add(s.getAsString());
            }
        }
        // The crown has no template, so exactly GROUPS.size() (3) entries are required, not
        // ALL_GROUPS.size().
        if (stages.size() != GROUPS.size()) {
            throw new IllegalArgumentException("'stages' needs " + GROUPS.size() + " templates, one per group, had " + stages.size());
        }

        return new Island(island, List.copyOf(flora), List.copyOf(fauna), List.copyOf(work), List.copyOf(crown), List.copyOf(stages));
    }

    private static Work parseWork(JsonObject w) {
        // A missing type becomes "". valueOf then fails on it and the error is rethrown with the
        // list of accepted names.
        var typeName = w.has("type") ? w.get("type").getAsString() : "";
        WorkType type;
        try {
            // Locale.ROOT keeps the upper-casing independent of the server's default locale, so
            // "kinetic" always matches KINETIC.
            type = WorkType.valueOf(typeName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("unknown work type '" + typeName + "' (blockstate, energy, kinetic)");
        }
        var block = w.has("block") ? w.get("block").getAsString() : "";
        // One leading '#' is stripped, so "#ns:x" and "ns:x" name the same tag.
        var tag = w.has("tag") ? stripHash(w.get("tag").getAsString()) : "";
        if (block.isEmpty() == tag.isEmpty()) {
            throw new IllegalArgumentException("a work rule needs either 'block' or 'tag'");
        }
        var property = w.has("property") ? w.get("property").getAsString() : "";
        var values = new ArrayList<String>();
        // "value" and "values" may both appear. They merge, with "value" first.
        if (w.has("value")) {
            values.add(w.get("value").getAsString());
        }
        if (w.has("values")) {
            for (var v : w.getAsJsonArray("values")) {
                values.add(v.getAsString());
            }
        }
        var min = w.has("min") ? w.get("min").getAsInt() : 0;
        // Amount defaults to 1, so an energy rule without "amount" is valid and asks for 1 FE. Min
        // and rpm default to 0, so those rules fail unless the field is set.
        var amount = w.has("amount") ? w.get("amount").getAsLong() : 1L;
        var rpm = w.has("rpm") ? w.get("rpm").getAsInt() : 0;

        // Fields that do not belong to the type are stored but never checked.
        switch (type) {
            case BLOCKSTATE -> {
                if (property.isEmpty() || (values.isEmpty() && min < 1)) {
                    throw new IllegalArgumentException("a blockstate rule needs 'property' and 'value', 'values' or 'min' >= 1");
                }
            }
            case ENERGY -> {
                if (amount < 1) {
                    throw new IllegalArgumentException("an energy rule needs 'amount' >= 1");
                }
            }
            case KINETIC -> {
                if (rpm < 1) {
                    throw new IllegalArgumentException("a kinetic rule needs 'rpm' >= 1");
                }
            }
        }
        return new Work(type, block, tag, property, List.copyOf(values), min, amount, rpm);
    }

    private static Selector selector(JsonObject o, String what) {
        // "tag" excludes "item"/"items"; "item" and "items" may be combined.
        var tag = o.has("tag") ? stripHash(o.get("tag").getAsString()) : "";
        var ids = new ArrayList<String>();
        if (o.has("item")) {
            ids.add(o.get("item").getAsString());
        }
        if (o.has("items")) {
            for (var v : o.getAsJsonArray("items")) {
                ids.add(v.getAsString());
            }
        }
        if (tag.isEmpty() == ids.isEmpty()) {
            throw new IllegalArgumentException("a " + what + " entry needs either 'tag' or 'item'/'items'");
        }
        return new Selector(tag, List.copyOf(ids));
    }

    private static List<JsonObject> objects(JsonElement e, String what) {
        // A field that is absent or JSON null yields no entries rather than an error.
        if (e == null || e.isJsonNull()) {
            return List.of();
        }
        var out = new ArrayList<JsonObject>();
        if (e.isJsonArray()) {
            for (var x : e.getAsJsonArray()) {
                // A list element that is not an object makes getAsJsonObject throw, which rejects
                // the file.
                out.add(x.getAsJsonObject());
            }
        } else if (e.isJsonObject()) {
            out.add(e.getAsJsonObject());
        } else {
            throw new IllegalArgumentException("'" + what + "' must be an object or a list of objects");
        }
        return out;
    }

    private static String stripHash(String s) {
        return s.startsWith("#") ? s.substring(1) : s;
    }

}
