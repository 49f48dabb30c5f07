package dev.vellelio.core.hardship;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.vellelio.core.age.AgeId;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Reads {@code nights.json}, the night-harshness table per age, and checks it against rules
 * N-1 to N-8. Returns data, never applies it to entities; applying is {@link NightsService}'s job.
 */
public final class Nights {

    /** The tiers of the apotheosis class table, weakest first; N-3 checks order, not content. */
    public static final List<String> TIERS = List.of("haven", "frontier", "ascent", "summit", "pinnacle");

    /** One night-harshness row. */
    public record Row(AgeId age, String gear, double gearChance, double health, double damage,
                      double nightSpawn, double bloodMoonKeep, boolean superBloodMoon,
                      double caveDwellerHunt, String apothTier, String why) {

        /** Armor pieces [head, chest, legs, feet] and the mainhand item named by the gear tier's ids. */
        public Map<String, String> gearItems() {
            // An empty gear tier means no equipment at all.
            if (gear.isEmpty()) return Map.of();
            // Only diamond and netherite use vanilla ids. Any other tier name becomes a TFC metal
            // id, e.g. "copper" gives "tfc:metal/helmet/copper" and "diamond" gives
            // "minecraft:diamond_helmet".
            Map<String, String> pattern = gear.equals("diamond") || gear.equals("netherite")
                    ? VANILLA : TFC;
            Map<String, String> out = new LinkedHashMap<>();
            pattern.forEach((slot, p) -> out.put(slot, p.formatted(gear)));
            return out;
        }
    }

    private static final Map<String, String> TFC = slots("tfc:metal/helmet/%s", "tfc:metal/chestplate/%s",
            "tfc:metal/greaves/%s", "tfc:metal/boots/%s", "tfc:metal/sword/%s");
    private static final Map<String, String> VANILLA = slots("minecraft:%s_helmet", "minecraft:%s_chestplate",
            "minecraft:%s_leggings", "minecraft:%s_boots", "minecraft:%s_sword");

    private static Map<String, String> slots(String head, String chest, String legs, String feet, String hand) {
        // Insertion order fixes the order head, chest, legs, feet, mainhand in which apply() rolls
        // the slots.
        Map<String, String> m = new LinkedHashMap<>();
        m.put("head", head);
        m.put("chest", chest);
        m.put("legs", legs);
        m.put("feet", feet);
        m.put("mainhand", hand);
        return m;
    }

    private final Map<AgeId, Row> rows;

    private Nights(Map<AgeId, Row> rows) {
        this.rows = rows;
    }

    /** The row of an age; the neutral row for an age missing from the table. */
    public Row row(AgeId age) {
        Row r = rows.get(age);
        // A missing age never yields null; it behaves as if no night rules existed.
        return r != null ? r : neutral(age);
    }

    public List<Row> rows() {
        return List.copyOf(rows.values());
    }

    /** A row without any night effect. */
    public static Row neutral(AgeId age) {
        // No gear, every multiplier 1, no blood moon, cave dweller hunt 1, weakest tier.
        return new Row(age, "", 0, 1, 1, 1, 0, false, 1, "haven", "");
    }

    /**
     * Parses the table. A row whose age is unknown is skipped; rule violations are reported by
     * {@link #problems()}.
     */
    public static Nights parse(JsonObject table) {
        // EnumMap iterates in AgeId order whatever the JSON order, which N-3 relies on. A
        // duplicated age keeps its last row.
        Map<AgeId, Row> rows = new EnumMap<>(AgeId.class);
        // A table without "ages" parses to no rows, so every age falls back to neutral.
        JsonArray ages = table.has("ages") ? table.getAsJsonArray("ages") : new JsonArray();
        for (JsonElement e : ages) {
            JsonObject o = e.getAsJsonObject();
            Optional<AgeId> age = AgeId.byId(stringField(o, "age"));
            // An unknown age is dropped here and never shows up in problems().
            if (age.isEmpty()) continue;
            rows.put(age.get(), new Row(age.get(),
                    stringField(o, "gear"),
                    num(o, "gear_chance", 0),
                    num(o, "health", 1),
                    num(o, "damage", 1),
                    num(o, "night_spawn", 1),
                    num(o, "blood_moon_keep", 0),
                    o.has("super_blood_moon") && o.get("super_blood_moon").getAsBoolean(),
                    num(o, "cave_dweller_hunt", 1),
                    stringField(o, "apoth_tier"),
                    stringField(o, "why")));
        }
        return new Nights(rows);
    }

    private static String stringField(JsonObject o, String k) {
        // A missing or null field reads as "", so a missing apoth_tier fails N-8 and a missing why
        // fails N-1.
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static double num(JsonObject o, String k, double fallback) {
        // The fallbacks match the neutral row, so a missing field means no effect for that value.
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : fallback;
    }

    /** Rules N-1 to N-8 as strings, empty when the table is clean. */
    public List<String> problems() {
        List<String> out = new ArrayList<>();
        for (AgeId a : AgeId.all()) {
            if (!rows.containsKey(a)) out.add("N-1 no row for " + a.id());
        }
        Row prev = null;
        // Rows come in age order, so prev is the nearest lower age present; absent ages are
        // skipped in the N-3 comparison.
        for (Row r : rows.values()) {
            if (r.why().isBlank()) out.add("N-1 " + r.age().id() + ": no why");
            if (!inRange(r.gearChance(), 0, 1) || !inRange(r.bloodMoonKeep(), 0, 1) || !inRange(r.caveDwellerHunt(), 0, 1))
                out.add("N-2 " + r.age().id() + ": chance outside [0, 1]");
            if (!inRange(r.health(), 1, 2.5) || !inRange(r.damage(), 1, 2.5) || !inRange(r.nightSpawn(), 1, 2))
                out.add("N-2 " + r.age().id() + ": multiplier out of range");
            if (!TIERS.contains(r.apothTier()))
                out.add("N-8 " + r.age().id() + ": apoth_tier " + r.apothTier());
            // N-7: gear is empty exactly when gear_chance is 0.
            if (r.gear().isEmpty() != (r.gearChance() == 0))
                out.add("N-7 " + r.age().id() + ": gear and gear_chance disagree");
            if (r.age().ordinal() < AgeId.AGE_2.ordinal()
                    && (r.bloodMoonKeep() > 0 || r.superBloodMoon()))
                out.add("N-5 " + r.age().id() + ": blood moon before mob_2");
            // N-3: no value may drop from one age to the next, and a super blood moon, once on,
            // stays on.
            if (prev != null && (r.gearChance() < prev.gearChance() || r.health() < prev.health()
                    || r.damage() < prev.damage() || r.nightSpawn() < prev.nightSpawn()
                    || r.bloodMoonKeep() < prev.bloodMoonKeep()
                    || TIERS.indexOf(r.apothTier()) < TIERS.indexOf(prev.apothTier())
                    || (prev.superBloodMoon() && !r.superBloodMoon())))
                out.add("N-3 " + r.age().id() + ": easier than " + prev.age().id());
            prev = r;
        }
        Row dawn = rows.get(AgeId.DAWN);
        Row age9 = rows.get(AgeId.AGE_9);
        // Exact comparison works because JSON literals such as 1, 2.5 and 2 parse to exact
        // doubles.
        if (dawn != null && (dawn.health() != 1 || dawn.damage() != 1 || dawn.nightSpawn() != 1
                || !dawn.gear().isEmpty()))
            out.add("N-4 dawn is not neutral");
        if (age9 != null && (age9.health() != 2.5 || age9.damage() != 2.5 || age9.nightSpawn() != 2))
            out.add("N-4 age_9 is not 2.5 / 2.5 / 2.0");
        return out;
    }

    private static boolean inRange(double v, double lo, double hi) {
        return v >= lo && v <= hi;
    }

    /**
     * Whether a spawn position counts as dark: no sky light at all, or night in a dimension
     * that has sky light.
     *
     * @param skyLight classic 0–15 brightness at the spawn column
     * @param night    {@code ServerLevel.isNight()}
     */
    public static boolean dark(int skyLight, boolean hasSkyLight, boolean night) {
        // Sky light 0 is dark in any dimension at any time. Otherwise it counts as dark only at
        // night in a dimension with sky light.
        return skyLight == 0 || (hasSkyLight && night);
    }

    /**
     * How many extra mobs a natural spawn adds: the whole part of {@code nightSpawn - 1}, the
     * fraction becomes a roll against {@code roll}.
     */
    public static int extraSpawns(double nightSpawn, double roll) {
        // Example: nightSpawn 1.3 gives whole 0 plus 1 when roll < 0.3; 2.0 always gives 1. Values
        // below 1 give 0.
        double extra = Math.max(0, nightSpawn - 1);
        int whole = (int) Math.floor(extra);
        return whole + (roll < extra - whole ? 1 : 0);
    }
}
