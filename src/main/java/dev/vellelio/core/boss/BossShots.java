package dev.vellelio.core.boss;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.EnumMap;
import java.util.Map;

/**
 * The primordial boss's projectiles, one per age, read from data, plus the
 * firing intervals per phase and the melee.
 *
 * A key the core has never heard of is kept in the raw row but otherwise
 * ignored; a missing key falls back to a built-in default.
 */
public final class BossShots {

    /**
     * One projectile. The raw numbers stay in the table; the named accessors are
     * the ones the fight code reads.
     */
    public record Shot(ShotAge age, JsonObject raw) {

        /**
         * Only a JSON number counts. A missing key, null, string (even "5"), boolean, array or
         * object yields def.
         */
        public double num(String key, double def) {
            JsonElement e = raw.get(key);
            return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()
                    ? e.getAsDouble() : def;
        }

        /** A duration authored in seconds, returned in game ticks. */
        public int ticks(String secondsKey) {
            // Twenty ticks a second, rounded to nearest: 1.5 s gives 30 ticks and 0.01 s gives 0.
            // A missing key gives 0.
            return (int) Math.round(num(secondsKey, 0) * 20);
        }

        public double speed() {
            return num("speed", 1.0);
        }

        public float damage() {
            return (float) num("damage", 6);
        }

        public float radius() {
            return (float) num("radius", 1.5);
        }

        public double knockback() {
            return num("knockback", 0);
        }

        public int count() {
            // The cast truncates toward zero, so 2.9 gives 2.
            return (int) num("count", 1);
        }

        /** The fan angle across the extra shots, in degrees. */
        public double spreadDeg() {
            return num("spread_deg", 0);
        }

        // modifiers, read by the fight code
        public int pierce() {
            return (int) num("pierce", 0);
        }

        public int trail() {
            return (int) num("trail", 2);
        }

        public int wellTicks() {
            return (int) num("well_ticks", 0);
        }

        public double wellRadius() {
            return num("well_radius", 0);
        }

        public double pull() {
            return num("pull", 0);
        }

        public double push() {
            return num("push", 0);
        }

        public int chainHops() {
            return (int) num("chain_hops", 0);
        }

        public double chainRange() {
            return num("chain_range", 0);
        }

        public float chainDamage() {
            return (float) num("chain_damage", 0);
        }

        public float implosionDamage() {
            return (float) num("implosion_damage", 0);
        }

        public double implosionRadius() {
            return num("implosion_radius", 0);
        }

        /** The first phase this projectile is drawn in. */
        public int phaseFrom() {
            return (int) num("phase_from", 1);
        }

        /** Drawn once every N volleys rather than every one. */
        public int everyCycles() {
            // Clamped to at least one. shotDps never divides by zero, and a zero or negative value
            // means every volley.
            return Math.max(1, (int) num("every_cycles", 1));
        }

        /**
         * Estimated damage of one volley of this projectile: direct hits plus the
         * damaging part of its burn, poison cloud, wither and implosion.
         */
        public double expectedDamage() {
            // With the built-in INDUSTRIAL row: 6 × 1 direct, plus 4 × 20 / 25 = 3.2 from poison
            // level 1, gives 9.2. Chain damage is not counted.
            double d = damage() * count();
            d += num("fire_seconds", 0); // a burn is one damage a second for its duration
            double cloud = num("cloud_seconds", 0);
            if (cloud > 0 && num("poison", 0) > 0) {
                // ticks between poison hits depend on its level
                d += cloud * 20 / (num("poison", 1) >= 2 ? 12 : 25);
            }
            // Three seconds of wither add 60 / 40 = 1.5.
            d += num("wither_seconds", 0) * 20 / 40.0; // one wither hit every 40 ticks
            d += implosionDamage();
            return d;
        }
    }

    /** The close-range melee attack. */
    public record Melee(double range, float damage, double knockback, int cooldownTicks) {
    }

    private final int[] interval;
    private final int[] storm;
    private final Melee melee;
    /**
     * parse fills one entry for every age, so shot never returns null for a non-null age.
     */
    private final Map<ShotAge, Shot> shots = new EnumMap<>(ShotAge.class);

    private BossShots(int[] interval, int[] storm, Melee melee) {
        this.interval = interval;
        this.storm = storm;
        this.melee = melee;
    }

    /** The built-in table, used when the pack ships none. */
    public static BossShots defaults() {
        // An empty root makes every lookup miss, so each value comes from the defaults in parse
        // and defaultRow.
        return parse(new JsonObject());
    }

    public static BossShots parse(Reader reader) {
        // Throws if the top level is not a JSON object; BossShotsService catches this and keeps
        // the defaults.
        return parse(JsonParser.parseReader(reader).getAsJsonObject());
    }

    public static BossShots parse(JsonObject root) {
        // An absent member gives null and the phase defaults. A member that is not an object fails
        // Gson's cast and the whole parse.
        int[] interval = phases(root.getAsJsonObject("interval_ticks"), 30, 20, 14);
        int[] storm = phases(root.getAsJsonObject("storm_interval_ticks"), 120, 60, 30);
        JsonObject m = root.has("melee") ? root.getAsJsonObject("melee") : new JsonObject();
        Melee melee = new Melee(
                number(m, "range", 4.0),
                (float) number(m, "damage", 10.0),
                number(m, "knockback", 2.2),
                (int) number(m, "cooldown_ticks", 40));

        BossShots t = new BossShots(interval, storm, melee);
        JsonObject rows = root.has("shots") ? root.getAsJsonObject("shots") : new JsonObject();
        for (ShotAge a : ShotAge.values()) {
            // A present row replaces the built-in row whole rather than merging. Keys it omits
            // fall back to the accessor defaults (speed 1.0, radius 1.5), not to defaultRow.
            JsonObject row = rows.has(a.key) && rows.get(a.key).isJsonObject()
                    ? rows.getAsJsonObject(a.key) : defaultRow(a);
            t.shots.put(a, new Shot(a, row));
        }
        return t;
    }

    private static int[] phases(JsonObject o, int def1, int def2, int def3) {
        int[] out = new int[]{def1, def2, def3};
        if (o == null) {
            return out;
        }
        for (int i = 0; i < 3; i++) {
            // Keys are "1", "2" and "3". Each value is truncated and clamped to at least one tick,
            // and a missing key keeps that phase's default.
            out[i] = Math.max(1, (int) number(o, String.valueOf(i + 1), out[i]));
        }
        return out;
    }

    private static double number(JsonObject o, String key, double def) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsDouble() : def;
    }

    /** The built-in numbers for one age. Speeds are blocks per tick. */
    static JsonObject defaultRow(ShotAge a) {
        JsonObject o = new JsonObject();
        switch (a) {
            case STONE -> put(o, "speed", 0.9, "damage", 14, "radius", 2.5, "knockback", 1.6);
            case BRONZE -> put(o, "speed", 1.1, "damage", 9, "radius", 1.2, "fire_seconds", 6);
            case IRON -> put(o, "speed", 1.8, "damage", 20, "radius", 0.8, "pierce", 2);
            case ARCANE -> put(o, "speed", 0.8, "damage", 8, "radius", 1.5,
                    "levitation_seconds", 3, "blindness_seconds", 1.5);
            case INDUSTRIAL -> put(o, "speed", 0.9, "damage", 6, "radius", 1.5,
                    "cloud_seconds", 4, "cloud_radius", 2.5, "slowness", 2, "poison", 1);
            case ELECTRIC -> put(o, "speed", 1.3, "damage", 12, "radius", 1.2,
                    "chain_hops", 2, "chain_range", 6.0, "chain_damage", 7);
            case INFORMATION -> put(o, "speed", 1.2, "damage", 6, "radius", 1.0,
                    "count", 3, "spread_deg", 10, "hunger_seconds", 8, "wither_seconds", 3);
            case SPACE -> put(o, "speed", 1.0, "damage", 8, "radius", 1.5,
                    "well_ticks", 60, "well_radius", 8.0, "pull", 0.35, "push", 1.6);
            case QUANTUM -> put(o, "speed", 1.0, "damage", 10, "radius", 2.0,
                    "freeze_seconds", 2, "slowness_seconds", 3);
            case SINGULARITY -> put(o, "speed", 0.7, "damage", 10, "radius", 1.0,
                    "well_ticks", 60, "well_radius", 10.0, "pull", 0.25,
                    "implosion_damage", 40, "implosion_radius", 4.0, "phase_from", 3, "every_cycles", 3);
        }
        return o;
    }

    private static void put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            // Arguments alternate key and number; every value is stored as a double.
            o.addProperty((String) kv[i], ((Number) kv[i + 1]).doubleValue());
        }
    }

    public Shot shot(ShotAge a) {
        return shots.get(a);
    }

    /** Ticks between ordinary shots in {@code phase} (1..3). */
    public int intervalTicks(int phase) {
        // Phases below 1 read phase one, and phases above 3 read phase three.
        return interval[Math.max(0, Math.min(2, phase - 1))];
    }

    /** Ticks between storm volleys in {@code phase} (1..3). */
    public int stormIntervalTicks(int phase) {
        return storm[Math.max(0, Math.min(2, phase - 1))];
    }

    public Melee melee() {
        return melee;
    }

    /**
     * Projectile damage per second: the shots due in {@code phase} averaged over
     * how often each is drawn, divided by the mean time between shots.
     */
    public double shotDps(int phase) {
        double perCycle = 0;
        double slots = 0;
        for (ShotAge a : ShotAge.values()) {
            Shot s = shot(a);
            if (s.phaseFrom() > phase) {
                continue;
            }
            double share = 1.0 / s.everyCycles(); // fraction of cycles this shot is drawn in
            perCycle += s.expectedDamage() * share;
            slots += share;
        }
        // Built-in table, phase one: nine ages give 115.7 per cycle over 9 slots × 30 ticks = 13.5
        // s, about 8.6 a second. Phase three adds Singularity's 50 at a third share: 132.4 / 6.53
        // s ≈ 20.3. If no age is due, this is 0 / 0, NaN.
        return perCycle / ((slots * intervalTicks(phase)) / 20.0);
    }

    /** Melee damage per second at its cooldown. */
    public double meleeDps() {
        // Built-in: 10 × 20 / 40 = 5 a second. A zero cooldown gives infinity.
        return melee.damage() * 20.0 / melee.cooldownTicks();
    }
}
