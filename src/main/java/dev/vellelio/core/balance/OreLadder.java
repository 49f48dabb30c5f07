package dev.vellelio.core.balance;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * The ore upgrade table, as data: each station and each Age carrying the mB
 * one piece is worth when it steps up there, checked against the measured
 * recipes.
 */
public final class OreLadder {

    /** One station of the table: its recipe type, Age, kind and expected factor. */
    public record Station(String key, String type, String age, String kind, double factor) {}

    /** One measured recipe: what one input piece is worth, in one metal. */
    public record Measure(String piece, String metal, String recipe, String type, double direct, double powder,
                          String powderAge) {
        /** The direct yield plus the yield through powders. */
        public double factor() {
            return direct + powder;
        }
    }

    /** One rung on the ladder: a piece expected to step up at a station. */
    public record Entry(String piece, String station, String age, String kind, double factor) {}

    /** The Ages in order. Every age key in the data points into this list. */
    public static final List<String> AGES = List.of("dawn", "age_0", "age_1", "age_2", "age_3", "age_4", "age_5",
            "age_6", "age_7", "age_8", "age_9");

    private static final String FORMS =
            "ingot|nugget|dust|dirty_dust|clump|shard|crystal|sheet|double_ingot|double_sheet|rod|plate|"
                    + "block|storage_block|raw|alchemical_sulfur";
    private static final Set<String> YIELD_KEYS =
            Set.of("result", "results", "output", "outputs", "secondaries", "result_fluid", "output_fluid",
                    "output_item", "result_item", "chemical_output");
    private static final Set<String> RESULT_KEYS =
            Set.of("result", "results", "output", "outputs", "ritual_dummy", "entity_to_summon",
                    "secondaryOutputs", "secondaries", "slag", "byproducts", "spellData", "target", "trader_id",
                    "table", "highlight", "entity_outputs", "item_outputs");
    /** Recipe types skipped when measuring. */
    private static final Set<String> WORLD_TYPES = Set.of("immersiveengineering:mineral_mix", "occultism:miner",
            "tfc:collapse", "tfc:landslide");
    /**
     * Only these four grades are recognised as ore pieces in recipe inputs.
     */
    private static final Pattern PIECE = Pattern.compile(
            "\"item\":\"([a-z0-9_]+:ore/(?:small|poor|normal|rich)_[a-z_]+)\"");
    private static final Pattern POWDER = Pattern.compile("\"item\":\"([a-z0-9_]+:powder/[a-z_]+)\"");
    /** A block form named as such, not an id that merely contains the word. */
    private static final Pattern BLOCK_FORM = Pattern.compile("(^|[:/_])(storage_)?block([/_]|$)");
    /** A slurry in the id, counted per slurry_mb_per_ingot. */
    private static final Pattern SLURRY = Pattern.compile(":(dirty|clean)_");

    private final Map<String, Integer> grades = new LinkedHashMap<>();
    private final Map<String, Station> stations = new LinkedHashMap<>();
    /** Stations keyed by their recipe type. */
    private final Map<String, Station> byType = new HashMap<>();
    private final Map<String, String> pieceMetal = new TreeMap<>();
    private final Map<String, String> pieceGrade = new HashMap<>();
    private final Map<String, String> metalFirst = new HashMap<>();
    private final Map<String, List<String>> metalStations = new HashMap<>();
    /** Per metal: its item form ids, then its metal, molten and slurry ids. */
    private final Map<String, Pattern[]> metalRes = new HashMap<>();
    private final Set<String> neutral;
    private final String powderType;
    private final String powderAge;

    private final double itemMb;
    private final double nuggetMb;
    private final double slurryMb;
    private final double tolerance;

    public OreLadder(JsonObject table) {
        var grades = table.getAsJsonObject("grade_mb");
        grades.entrySet().forEach(g -> this.grades.put(g.getKey(), g.getValue().getAsInt()));
        tolerance = table.get("tolerance").getAsDouble();

        var units = table.getAsJsonObject("units");
        itemMb = units.get("item_mb").getAsDouble();
        nuggetMb = units.get("nugget_mb").getAsDouble();
        slurryMb = units.get("slurry_mb_per_ingot").getAsDouble();

        var powder = table.getAsJsonObject("powder");
        powderType = powder.get("station_type").getAsString();
        // The default when the table names no powder age.
        powderAge = powder.has("age") ? powder.get("age").getAsString() : "age_6";

        neutral = new HashSet<>();
        table.getAsJsonObject("neutral_types").getAsJsonArray("types")
                .forEach(t -> neutral.add(t.getAsString()));

        for (var entry : table.getAsJsonObject("stations").entrySet()) {
            var s = entry.getValue().getAsJsonObject();
            var station = new Station(entry.getKey(), s.get("type").getAsString(), s.get("age").getAsString(),
                    s.get("kind").getAsString(), s.get("factor").getAsDouble());
            stations.put(station.key(), station);
            // A later station with the same type replaces the earlier one in this lookup.
            byType.put(station.type(), station);
        }

        for (var entry : table.getAsJsonObject("metals").entrySet()) {
            var metal = entry.getKey();
            var d = entry.getValue().getAsJsonObject();
            metalFirst.put(metal, d.get("first_age").getAsString());
            var st = new ArrayList<String>();
            d.getAsJsonArray("stations").forEach(s -> st.add(s.getAsString()));
            metalStations.put(metal, st);

            // The aliases a metal's content ids go by, longest first so the
            // alternation prefers the longer of two overlapping aliases.
            var aliases = new ArrayList<String>();
            if (d.has("aliases")) {
                d.getAsJsonArray("aliases").forEach(a -> aliases.add(a.getAsString()));
            } else {
                aliases.add(metal);
            }
            aliases.sort((a, b) -> b.length() - a.length());
            var al = String.join("|", aliases);
            // Item forms before or after the alias; then metal, molten and slurry ids.
            metalRes.put(metal, new Pattern[] {
                Pattern.compile("^[a-z0-9_]+:(?:.*/)?(?:" + FORMS + ")[/_](?:" + al + ")$"
                        + "|^[a-z0-9_]+:(?:.*/)?(?:raw_)?(?:" + al + ")_(?:ingot|nugget|dust|block|sheet|plate|rod)$"),
                Pattern.compile("^[a-z0-9_]+:(?:metal/(?:" + al + ")|molten_(?:" + al + ")|(?:dirty|clean)_(?:" + al + "))$"),
            });

            for (var pre : d.getAsJsonArray("ores")) {
                for (var g : this.grades.keySet()) {
                    // Each ore pattern is expanded once per grade through its {g}. A piece claimed
                    // by two metals keeps the later one.
                    var piece = pre.getAsString().replace("{g}", g);
                    pieceMetal.put(piece, metal);
                    pieceGrade.put(piece, g);
                }
            }
        }
    }

    public Map<String, Station> stations() {
        return stations;
    }

    public Set<String> pieces() {
        return pieceMetal.keySet();
    }

    public double tolerance() {
        return tolerance;
    }

    /** How much of a metal a content id is worth. Slurry ids convert per ingot; nuggets and blocks scale by their unit. */
    double metalMb(String metal, String id, double amount) {
        // The metal must be one of the table's metals; any other name has no patterns and fails
        // here.
        var r = metalRes.get(metal);
        // The metal, molten and slurry pattern is tried before the item forms. Those amounts are
        // already mB, except slurry, which is rescaled. Example: with item_mb 90 and
        // slurry_mb_per_ingot 250, 500 of slurry is worth 180.
        if (r[1].matcher(id).matches()) {
            return SLURRY.matcher(id).find() ? amount * itemMb / slurryMb : amount;
        }
        if (r[0].matcher(id).matches()) {
            // A nugget wins over a block when both words appear. A block form counts as nine
            // items.
            return id.contains("nugget") ? amount * nuggetMb
                    : amount * itemMb * (BLOCK_FORM.matcher(id).find() ? 9 : 1);
        }
        return 0;
    }

    /**
     * Every yield id with its expected amount: count times chance, with the
     * chances and counts of enclosing objects multiplied in. A yield id counts
     * only behind a result key.
     */
    static List<Map.Entry<String, Double>> yields(JsonElement o) {
        var out = new ArrayList<Map.Entry<String, Double>>();
        yields(o, out, false, 1);
        return out;
    }

    private static void yields(JsonElement o, List<Map.Entry<String, Double>> out, boolean inres, double mult) {
        if (o.isJsonObject()) {
            var j = o.getAsJsonObject();
            var id = str(j, "id");
            // "item" is read only when there is no string id. An item holding an object is
            // descended into instead.
            if (id == null) id = str(j, "item");
            // An object with an id inside a yield key is a leaf. Its worth is its count (else
            // amount, else 1) times its chance times the enclosing multiplier. Returning here
            // keeps objects nested inside it from being counted twice. Example: count 2 and chance
            // 0.5 inside a wrapper with chance 0.5 gives 0.5.
            if (inres && id != null) {
                var n = num(j, "count", num(j, "amount", 1));
                var ch = num(j, "chance", 1);
                out.add(Map.entry(id, n * ch * mult));
                return;
            }
            if (inres) {
                // The chances of enclosing objects multiply into everything they hold.
                if (isNum(j, "chance")) mult *= j.get("chance").getAsDouble();
                // A count beside a predicate, output or stack object multiplies what it holds.
                if (isNum(j, "count") && (j.get("basePredicate") instanceof JsonObject
                        || j.get("output") instanceof JsonObject
                        || j.get("stack") instanceof JsonObject)) {
                    mult *= j.get("count").getAsDouble();
                }
            }
            for (var e : j.entrySet()) {
                // Once under a yield key, everything below stays on the result side. Outside one,
                // no id is ever counted.
                yields(e.getValue(), out, inres || YIELD_KEYS.contains(e.getKey()), mult);
            }
        } else if (o.isJsonArray()) {
            for (var e : o.getAsJsonArray()) {
                yields(e, out, inres, mult);
            }
        }
    }

    /** The consumption of an input: the input side's counts only, 0 when the item is not found. */
    static int inputCount(JsonElement o, String item, Integer parent) {
        if (o.isJsonObject()) {
            var j = o.getAsJsonObject();
            if (item.equals(str(j, "item"))) {
                // Only a whole positive count is taken; anything else counts as one.
                var c = isNum(j, "count") ? j.get("count").getAsDouble() : parent == null ? 1 : parent;
                // A fractional, zero or negative count falls back to one, so a found item never
                // returns 0.
                return c > 0 && c == Math.floor(c) ? (int) c : 1;
            }
            var own = isNum(j, "count") ? (Integer) j.get("count").getAsInt() : null;
            for (var e : j.entrySet()) {
                // Output keys are skipped so an item that also appears among the results is not
                // read as consumed.
                if (YIELD_KEYS.contains(e.getKey()) || RESULT_KEYS.contains(e.getKey())) continue;
                // The size travels down into an ingredient or basePredicate object only.
                boolean sized = e.getValue().isJsonObject()
                        && (e.getKey().equals("ingredient") || e.getKey().equals("basePredicate"));
                var r = inputCount(e.getValue(), item, sized ? own : null);
                // The first match in depth-first order wins. 0 means not found, since a found item
                // returns at least one.
                if (r > 0) return r;
            }
        } else if (o.isJsonArray()) {
            for (var e : o.getAsJsonArray()) {
                var r = inputCount(e, item, parent);
                if (r > 0) return r;
            }
        }
        return 0;
    }

    /** The input side of a recipe: every key that is not an output. */
    private static String inputs(JsonObject j) {
        var c = new JsonObject();
        for (var e : j.entrySet()) {
            if (YIELD_KEYS.contains(e.getKey()) || RESULT_KEYS.contains(e.getKey())) continue;
            c.add(e.getKey(), e.getValue());
        }
        return c.toString();
    }

    /**
     * Measures every recipe that takes an ore piece: the metal it yields per
     * mB of the piece, directly and through the powders among its outputs.
     */
    public List<Measure> measure(Map<String, JsonObject> recipes) {
        // The metal value of one powder item, the largest over its recipes.
        var powderMb = new HashMap<String, Double>();
        for (var e : recipes.entrySet()) {
            var j = e.getValue();
            if (!powderType.equals(str(j, "type"))) continue;
            var m = POWDER.matcher(inputs(j));
            var ins = new ArrayList<String>();
            while (m.find()) ins.add(m.group(1));
            // Only recipes naming exactly one powder item are used. A powder named twice counts as
            // two and is skipped too.
            if (ins.size() != 1) continue;
            // A count of 0 (item not found) is lifted to one so the division stays defined.
            var n = Math.max(1, inputCount(j, ins.get(0), null));
            double val = 0;
            for (var y : yields(j)) {
                // Yields are summed over every metal, so a powder giving two metals is worth both.
                for (var metal : metalRes.keySet()) val += metalMb(metal, y.getKey(), y.getValue());
            }
            // Stored per powder item consumed, keeping the largest over its recipes. Example: two
            // powders in and 180 mB out gives 90.
            if (val > 0) powderMb.merge(ins.get(0), val / n, Math::max);
        }

        var out = new ArrayList<Measure>();
        for (var e : recipes.entrySet()) {
            var j = e.getValue();
            var type = str(j, "type");
            if (type == null || WORLD_TYPES.contains(type)) continue;
            // Gson writes JSON compactly, with no space after a colon, and the PIECE and POWDER
            // patterns rely on that. Only pieces named under an "item" key are found, never under
            // "id".
            var m = PIECE.matcher(inputs(j));
            // A sorted set, so a piece named several times in one recipe is measured once.
            var ins = new TreeSet<String>();
            while (m.find()) ins.add(m.group(1));
            for (var p : ins) {
                var metal = pieceMetal.get(p);
                if (metal == null) continue;
                var n = Math.max(1, inputCount(j, p, null));
                double direct = 0, pw = 0;
                for (var y : yields(j)) {
                    direct += metalMb(metal, y.getKey(), y.getValue());
                    // Only yields that are powder items valued in the first pass count here, each
                    // at its amount times that value.
                    pw += y.getValue() * powderMb.getOrDefault(y.getKey(), 0.0);
                }
                // The factor is mB out per mB of ore in. Example: two pieces of a 25 mB grade
                // giving 100 mB is a direct factor of 2.0.
                double base = n * grades.get(pieceGrade.get(p));
                out.add(new Measure(p, metal, e.getKey(), type, direct / base, pw / base,
                        pw > 0 ? powderAge : null));
            }
        }
        return out;
    }

    /**
     * The rungs the measurements imply: each piece at each station of its
     * metal that has a recipe, no earlier than the metal's first Age, at the
     * best direct yield. A powder route on a tech station adds a second rung
     * with the combined yield, no earlier than the powder's Age.
     */
    public List<Entry> entries(List<Measure> measures) {
        var best = bestPerStation(measures);
        var out = new ArrayList<Entry>();
        for (var entry : pieceMetal.entrySet()) {
            var p = entry.getKey();
            var metal = entry.getValue();
            for (var k : metalStations.getOrDefault(metal, List.of())) {
                var st = stations.get(k);
                var ms = st == null ? null : best.get(p + "|" + st.type());
                if (ms == null) continue;
                // A rung is never earlier than the metal's first Age, whatever the station's Age.
                var eff = later(st.age(), metalFirst.get(metal));
                out.add(new Entry(p, k, eff, st.kind(), ms.direct()));
                if (ms.powder() > 0 && "tech".equals(st.kind())) {
                    // powderAge is set whenever powder is above zero, so later() never sees null
                    // here.
                    out.add(new Entry(p, k + "+powder", later(eff, ms.powderAge()), "tech", ms.factor()));
                }
            }
        }
        return out;
    }

    private static Map<String, Measure> bestPerStation(List<Measure> measures) {
        var best = new HashMap<String, Measure>();
        for (var ms : measures) {
            // The best recipe per piece and station type is chosen by direct yield alone. On a tie
            // the one already kept stays.
            best.merge(ms.piece() + "|" + ms.type(), ms, (a, b) -> b.direct() > a.direct() ? b : a);
        }
        return best;
    }

    /** Where a station has no recipe for a piece, or its best recipe departs from the table factor beyond the tolerance. */
    public List<String> tableDeviations(List<Measure> measures) {
        var best = bestPerStation(measures);
        var bad = new ArrayList<String>();
        for (var entry : pieceMetal.entrySet()) {
            for (var k : metalStations.getOrDefault(entry.getValue(), List.of())) {
                var st = stations.get(k);
                if (st == null) continue;
                var ms = best.get(entry.getKey() + "|" + st.type());
                if (ms == null) {
                    bad.add(entry.getKey() + ": no " + k + " recipe (" + st.type() + ")");
                    continue;
                }
                // The tolerance is relative to the table factor: factor 2.0 with tolerance 0.1
                // accepts 1.8 to 2.2.
                if (Math.abs(ms.direct() - st.factor()) > tolerance * st.factor()) {
                    bad.add(String.format(Locale.ROOT, "%s: %s %.3f (%s), table %s",
                            entry.getKey(), k, ms.direct(), ms.recipe(), st.factor()));
                }
            }
        }
        return bad;
    }

    /** Where a magic effect pays above the next technical step of the same piece, beyond the tolerance. */
    public List<String> magicAbove(List<Entry> entries) {
        var bad = new ArrayList<String>();
        var byPiece = new TreeMap<String, List<Entry>>();
        for (var e : entries) byPiece.computeIfAbsent(e.piece(), k -> new ArrayList<>()).add(e);
        for (var p : byPiece.entrySet()) {
            for (var e : p.getValue()) {
                if (!"magic".equals(e.kind())) continue;
                int next = Integer.MAX_VALUE;
                for (var x : p.getValue()) {
                    int ix = AGES.indexOf(x.age());
                    // Only tech rungs strictly later than the magic rung count; a tech rung in the
                    // same Age is never compared.
                    if ("tech".equals(x.kind()) && ix > AGES.indexOf(e.age())) next = Math.min(next, ix);
                }
                if (next == Integer.MAX_VALUE) continue;
                // The best tech yield at that next Age.
                double top = 0;
                for (var x : p.getValue()) {
                    if ("tech".equals(x.kind()) && AGES.indexOf(x.age()) == next) top = Math.max(top, x.factor());
                }
                if (e.factor() > top * (1 + tolerance)) {
                    bad.add(String.format(Locale.ROOT, "%s: %s at %s gives %.3f, the next tech step (%s) only %.3f",
                            p.getKey(), e.station(), e.age(), e.factor(), AGES.get(next), top));
                }
            }
        }
        return bad;
    }

    /** Measures of a type with no station that yield above one plus the tolerance. */
    public List<Measure> unlisted(List<Measure> measures) {
        var out = new ArrayList<Measure>();
        for (var ms : measures) {
            // The factor here includes the powder route, and the bound is absolute, not relative
            // to any station.
            if (!byType.containsKey(ms.type()) && ms.factor() > 1 + tolerance) out.add(ms);
        }
        return out;
    }

    /** Whether the table lists a recipe type as neutral. */
    public boolean neutral(String type) {
        return neutral.contains(type);
    }

    /**
     * What each Age after dawn delivers over all pieces: the weakest and the
     * strongest best tech yield, the highest magic yield, and the number of
     * pieces with a tech yield.
     */
    public Map<String, double[]> perAge(List<Entry> entries) {
        var out = new LinkedHashMap<String, double[]>();
        var byPiece = new TreeMap<String, List<Entry>>();
        for (var e : entries) byPiece.computeIfAbsent(e.piece(), k -> new ArrayList<>()).add(e);
        // Dawn is left out of the summary.
        for (var age : AGES.subList(1, AGES.size())) {
            double lo = Double.MAX_VALUE, hi = 0, magic = 0;
            int pieces = 0;
            for (var es : byPiece.values()) {
                double best = 0;
                for (var e : es) {
                    // Rungs count from their Age on, so each Age sees everything reached up to it.
                    if (AGES.indexOf(e.age()) > AGES.indexOf(age)) continue;
                    if ("tech".equals(e.kind())) best = Math.max(best, e.factor());
                    else magic = Math.max(magic, e.factor());
                }
                if (best <= 0) continue;
                lo = Math.min(lo, best);
                hi = Math.max(hi, best);
                pieces++;
            }
            // Ages where no piece has a tech yield are left out. lo starts at the largest double
            // but is only output once a piece has lowered it.
            if (pieces > 0) out.put(age, new double[] {lo, hi, magic, pieces});
        }
        return out;
    }

    /** A technical yield below what the piece already reached in an earlier Age, beyond the tolerance. */
    public List<String> stepsBack(List<Entry> entries) {
        var bad = new ArrayList<String>();
        var byPiece = new TreeMap<String, List<Entry>>();
        for (var e : entries) {
            if ("tech".equals(e.kind())) byPiece.computeIfAbsent(e.piece(), k -> new ArrayList<>()).add(e);
        }
        for (var p : byPiece.entrySet()) {
            for (var e : p.getValue()) {
                double before = 0;
                for (var x : p.getValue()) {
                    // Only strictly earlier Ages count; rungs in the same Age are never compared
                    // with each other.
                    if (AGES.indexOf(x.age()) < AGES.indexOf(e.age())) before = Math.max(before, x.factor());
                }
                if (before > 0 && e.factor() < before * (1 - tolerance)) {
                    bad.add(String.format(Locale.ROOT, "%s: %s at %s gives %.3f, an earlier Age already %.3f",
                            p.getKey(), e.station(), e.age(), e.factor(), before));
                }
            }
        }
        return bad;
    }

    static String later(String a, String b) {
        // A tie keeps a. An age outside AGES ranks below dawn. Both must be non-null, since a
        // List.of list rejects a null lookup.
        return AGES.indexOf(a) >= AGES.indexOf(b) ? a : b;
    }

    private static String str(JsonObject j, String k) {
        return j.get(k) instanceof JsonPrimitive p && p.isString() ? p.getAsString() : null;
    }

    private static boolean isNum(JsonObject j, String k) {
        return j.get(k) instanceof JsonPrimitive p && p.isNumber();
    }

    private static double num(JsonObject j, String k, double def) {
        return isNum(j, k) ? j.get(k).getAsDouble() : def;
    }
}
