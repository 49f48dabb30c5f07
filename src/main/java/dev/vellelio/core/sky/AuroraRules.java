package dev.vellelio.core.sky;

import java.util.Locale;

/** The Aurora per-night roll -- pure of any dimension's state, so it answers the same for
 *  everyone and survives logout. */
public final class AuroraRules {

    /** Minecraft night, day-time ticks. */
    public static final int NIGHT_START = 13000;
    /**
     * Night covers day-time 13000 up to but not including 23000.
     */
    public static final int NIGHT_END = 23000;
    /** 512 blocks per roll: block position shifted right nine. */
    public static final int CELL_SHIFT = 9;

    private AuroraRules() {}

    /** The operator override: ON ignores chance, night and rain but still needs the band; OFF
     *  never catches. */
    public enum Override {
        AUTO, ON, OFF;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        public static Override parse(String s) {
            for (Override o : values()) if (o.id().equals(s)) return o;
            return AUTO;
        }
    }

    public record Input(long seed, Override override, long dayTime, boolean raining,
                        float averageTemp, float instantTemp, int x, int z) {}

    /** The decision with its reasons spelled out; the roll and intensity are this day's, the rest
     *  read the moment. */
    public record Result(boolean active, boolean night, boolean inBand, boolean coldHalf,
                         double chance, double roll, double intensity, boolean raining,
                         Override override) {}

    public static boolean night(long dayTime) {
        // floorMod keeps negative day times within 0..23999.
        long t = Math.floorMod(dayTime, 24000L);
        return t >= NIGHT_START && t < NIGHT_END;
    }

    /** The band ceiling: the declared max_average_temp, or the spawn average minus spawn_offset
     *  when an offset is set and the spawn reading is known. */
    public static double band(SkyHarvestData.Aurora data, float spawnAverage) {
        // An offset of 0 or less, or an unknown spawn reading, keeps the declared ceiling. Ceiling
        // 0, spawn 8, offset 5 gives max(0, 3) = 3.
        if (data.spawnOffset() <= 0 || Float.isNaN(spawnAverage)) return data.maxAverageTemp();
        // The derived band never drops below the declared ceiling.
        return Math.max(data.maxAverageTemp(), spawnAverage - data.spawnOffset());
    }

    /** The roll at the fixed ceiling. */
    public static Result evaluate(SkyHarvestData.Aurora data, Input in) {
        return evaluate(data, data.maxAverageTemp(), in);
    }

    /** The roll plus its reads, at whatever band was resolved. */
    public static Result evaluate(SkyHarvestData.Aurora data, double band, Input in) {
        boolean night = night(in.dayTime());
        boolean inBand = in.averageTemp() <= band;
        // Instant at or below average counts as the cold half.
        boolean coldHalf = in.instantTemp() <= in.averageTemp();
        double chance = coldHalf ? data.chanceCold() : data.chanceWarm();

        // floorDiv and the shift fix one roll per day per 512-block cell: x 1000 is cell 1, and x
        // -1 is cell -1.
        long day = Math.floorDiv(in.dayTime(), 24000L);
        long h = hash(in.seed(), day, in.x() >> CELL_SHIFT, in.z() >> CELL_SHIFT);
        double roll = unit(h);
        // The second salted hash decides how hard it shines, in [0.5, 1.0).
        double intensity = 0.5 + 0.5 * unit(mix(h ^ 0x9E3779B97F4A7C15L));

        boolean active = switch (in.override()) {
            // ON still requires the band.
            case ON -> inBand;
            case OFF -> false;
            // Strict less-than: a chance of 0 never catches and a chance of 1 always does.
            case AUTO -> night && inBand && !in.raining() && roll < chance;
        };
        return new Result(active, night, inBand, coldHalf, chance, roll, intensity, in.raining(), in.override());
    }

    /** Salted mixing of seed, day and cell. mix is SplitMix64's finalizer; changing the salts
     *  reshuffles every night. */
    public static long hash(long seed, long day, int cellX, int cellZ) {
        long h = mix(seed ^ 0xA0761D6478BD642FL);
        // The multiply binds before the xor.
        h = mix(h ^ day * 0xE7037ED1A0B428DBL);
        h = mix(h ^ cellX * -8161530843051276573L);
        h = mix(h ^ cellZ * 0x589965CC75374CC3L);
        return h;
    }

    static long mix(long value) {
        value = (value ^ value >>> 30) * 0xBF58476D1CE4E5B9L;
        value = (value ^ value >>> 27) * 0x94D049BB133111EBL;
        return value ^ value >>> 31;
    }

    static double unit(long h) {
        // The top 53 bits scaled by 2^-53 give a value in [0, 1).
        return (h >>> 11) * 0x1.0p-53;
    }

    /** The fill for one step: mb_per_hour times intensity, times the cold-half factor while
     *  instant <= average, divided by 50 and shared between this net and the other nets. */
    public static double fillPerStep(SkyHarvestData.Aurora data, double intensity, int otherNets, boolean coldHalf) {
        double season = coldHalf ? data.coldHalfFactor() : 1.0;
        // Twenty-tick steps make 50 per in-game hour: 500 mB per hour at intensity 1, warm, alone
        // gives 10 per step.
        return data.mbPerHour() * season * intensity / 50D / (1 + Math.max(0, otherNets));
    }
}
