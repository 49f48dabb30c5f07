package dev.vellelio.core.boss;

import java.util.Locale;

/**
 * The fight's arithmetic in one place: fight length for a reference loadout and
 * how long a player who never dodges survives, using the projectile table in
 * {@link BossShots}.
 */
public final class FightModel {

    public static final double CHAOTIC_DAMAGE = 2.5;
    public static final double SWORD_DAMAGE_MULTIPLIER = 7.0;
    /** Attack damage added per Chaotic sword damage module. */
    public static final double CHAOTIC_DAMAGE_MODULE = 16.0;
    public static final double CHAOTIC_SWING_SPEED = 2.0;
    public static final double SWORD_SWING_SPEED_MULTIPLIER = 1.6;
    /** Damage modules assumed on the reference sword. */
    public static final int REFERENCE_DAMAGE_MODULES = 2;
    public static final double ARMOUR = 12;
    public static final double TOUGHNESS = 8;
    /** Invulnerability ticks after a hit. */
    public static final int IFRAMES = 10;
    public static final int PHASE2_LOCK = 20;
    public static final int PHASE3_LOCK = 40;
    /** Pool fractions at which phases two and three begin. */
    public static final float PHASE2_AT = 0.69f;
    public static final float PHASE3_AT = 0.38f;
    public static final double SHATTER_CYCLE_S = 25;
    public static final double SHATTER_UNTOUCHABLE_S = 3;
    public static final double EFFECTIVE_HEALTH = 10_000;
    public static final double PER_PLAYER_FACTOR = 0.7;
    public static final double VEIL_FACTOR = 0.25;
    public static final double HIT_CAP = 40;
    public static final int ENRAGE_MINUTES = 12;
    public static final int STARFALL_ENRAGE_MINUTES = 14;
    public static final int ALTARS = 4;
    public static final double ALTAR_CHANNEL_S = 3;
    public static final double ALTAR_WALK_S = 4;
    public static final double ALTAR_STRIKE_S = 20;
    public static final double ALTAR_MAX_GROWTH = 0.25;
    /** Share of the fight spent landing hits. */
    public static final double UPTIME = 0.60;
    /** Fraction of the pool exposed while the crystal veil is down, per phase. */
    public static final double[] VEIL_OPEN = {1.0 / 3, 1.0 / 3, 0.60};
    public static final double PLAYER_HEALTH = 20;
    public static final double REFERENCE_SHIELD = 520;
    public static final double SHIELD_RECHARGE_PER_S = 5;
    /** Phase-three Starfall. */
    public static final double STARFALL_DAMAGE = 14;
    public static final double STARFALL_EVERY_S = 2;
    /** Share of Starfall hits that land on a standing player. */
    public static final double STARFALL_HIT_SHARE = 0.45;

    private FightModel() {
    }

    /** Incoming damage per second: the projectile average, the melee if asked, and phase three's Starfall. */
    public static double incomingDps(BossShots table, int phase, boolean melee) {
        double d = table.shotDps(phase);
        if (melee) {
            d += table.meleeDps();
        }
        if (phase >= 3) {
            d += STARFALL_DAMAGE * STARFALL_HIT_SHARE / STARFALL_EVERY_S;
        }
        return d;
    }

    /** Seconds a player who never dodges lasts: shield and health against incoming damage minus the recharge. */
    public static double secondsToDie(BossShots table, int phase, boolean melee) {
        double net = incomingDps(table, phase, melee) - SHIELD_RECHARGE_PER_S;
        // Net damage at or below zero never kills. Built-in table with melee, phase one: 8.57 + 5
        // − 5 = 8.57, so 540 / 8.57 ≈ 63 s. Phase three: 20.26 + 5 + 3.15 − 5 ≈ 23.4, about 23 s.
        return net <= 0 ? Double.POSITIVE_INFINITY : (REFERENCE_SHIELD + PLAYER_HEALTH) / net;
    }

    /** Seconds spent per altar for a party of this size. */
    public static double altarSeconds(int players) {
        // Fewer than one player counts as one. One player: 1/7 − 0.05 ≈ 0.093, so 4 / 0.093 ≈ 43
        // s. Seven players: 0.95, about 4.2 s.
        double rate = Math.max(1, players) / 7.0 - 0.05;
        return ALTAR_WALK_S / rate;
    }

    /** Damage after Minecraft's armour rule. */
    public static double afterArmour(double damage, double armour, double toughness) {
        // The armour factor is capped at 20 points. Reference hit 49.5 against 12 armour and 8
        // toughness: 12 − 4 × 49.5 / 16 is negative, so the floor 12 / 5 = 2.4 applies and 49.5 ×
        // 0.904 ≈ 44.7 remains.
        double f = Math.min(20, Math.max(armour / 5.0, armour - 4.0 * damage / (toughness + 8)));
        return damage * (1 - f / 25.0);
    }

    /** Chaotic sword attack damage with this many damage modules. */
    public static double chaoticSword(int modules) {
        // Two modules: 7 × 2.5 + 2 × 16 = 49.5.
        return SWORD_DAMAGE_MULTIPLIER * CHAOTIC_DAMAGE + modules * CHAOTIC_DAMAGE_MODULE;
    }

    /** A player's hits per second, never above what the invulnerability ticks allow. */
    public static double hitsPerSecond(int speedModulesPercent) {
        double swings = CHAOTIC_SWING_SPEED * SWORD_SWING_SPEED_MULTIPLIER * (1 + speedModulesPercent / 100.0);
        // With no speed bonus, 2 × 1.6 = 3.2 swings a second exceed the 20 / 10 = 2 the
        // invulnerability allows, so the result is 2.
        return Math.min(swings, 20.0 / IFRAMES);
    }

    public record Settings(double effectiveHealth, double perPlayer, double veilFactor, double hitCap) {

        public static final Settings DEFAULTS = new Settings(
                EFFECTIVE_HEALTH, PER_PLAYER_FACTOR, VEIL_FACTOR, HIT_CAP);

        public double pool(int players) {
            // Each player past the first adds 70% of the base: one player 10,000, four players
            // 31,000. Zero players count as one.
            return effectiveHealth * (1 - perPlayer + perPlayer * Math.max(1, players));
        }

        /** What one hit takes from the pool: damage after armour, capped by the hit cap if any. */
        public double poolPerHit(double damage) {
            double a = afterArmour(damage, ARMOUR, TOUGHNESS);
            return hitCap > 0 ? Math.min(a, hitCap) : a;
        }

        /** One player's damage per second to the pool at this phase: uptime and veil applied. */
        public double dps(int phase, double damage) {
            // Phase must be 1 to 3; anything else indexes outside VEIL_OPEN.
            double v = VEIL_OPEN[phase - 1];
            // phase three loses the Shatter's untouchable share of each cycle
            double avail = phase == 3 ? 1 - SHATTER_UNTOUCHABLE_S / SHATTER_CYCLE_S : 1;
            // Reference hit, capped at 40. Phase one: 2 × 0.6 × 40 × (1/3 + 2/3 × 0.25) = 24.
            // Phase three: 48 × 0.7 × 0.88 ≈ 29.6.
            return hitsPerSecond(0) * UPTIME * poolPerHit(damage) * (v + (1 - v) * veilFactor) * avail;
        }

        /** Phase durations for the default thresholds ({@link #PHASE2_AT}, {@link #PHASE3_AT}). */
        public double[] phaseSeconds(int players, double damage) {
            double pool = pool(players);
            // Shares of the pool per phase, about 0.31, 0.31 and 0.38, summing to one.
            double[] share = {1 - PHASE2_AT, PHASE2_AT - PHASE3_AT, PHASE3_AT};
            double[] t = new double[3];
            for (int i = 0; i < 3; i++) {
                // The pool grows by 0.7 per added player but damage by a full player, so bigger
                // parties finish sooner. One player, phase one: 10,000 × 0.31 / 24 ≈ 129 s.
                t[i] = pool * share[i] / (players * dps(i + 1, damage));
            }
            return t;
        }

        /** The three phase times plus three seconds, altars left out. */
        public double fightSecondsWithoutAltars(int players, double damage) {
            double[] t = phaseSeconds(players, damage);
            return t[0] + t[1] + t[2] + 3.0;
        }

        /** The whole fight, including two altar visits. */
        public double fightSeconds(int players, double damage) {
            return fightSecondsWithoutAltars(players, damage) + 2 * altarSeconds(players);
        }

        public String describe(int party) {
            return describe(party, BossShots.defaults());
        }

        public String describe(int party, BossShots shots) {
            double d = chaoticSword(REFERENCE_DAMAGE_MODULES);
            return String.format(Locale.ROOT,
                    "fight model (Chaotic sword +%d damage modules, %.1f per hit, %.1f to the pool, "
                            + "%.1f hits/s, uptime %.0f%%): 1 player %.1f min, 2 players %.1f min, "
                            + "4 players %.1f min; this party of %d: %.1f min, pool %.0f; "
                            + "a player who never dodges dies in %.0f s (phase 1), %.0f s (phase 2), %.0f s (phase 3)",
                    REFERENCE_DAMAGE_MODULES, d, poolPerHit(d), hitsPerSecond(0), UPTIME * 100,
                    fightSeconds(1, d) / 60, fightSeconds(2, d) / 60, fightSeconds(4, d) / 60,
                    party, fightSeconds(party, d) / 60, pool(party),
                    secondsToDie(shots, 1, true), secondsToDie(shots, 2, true), secondsToDie(shots, 3, true));
        }
    }
}
