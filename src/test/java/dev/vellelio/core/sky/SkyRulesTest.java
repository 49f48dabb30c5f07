/*
 * Exercises the sky's pure rule functions with fixed inputs and seeded Random instances, so each
 * assertion checks one branch the same way on every run. The default aurora and storm settings
 * from SkyHarvestData.DEFAULT are shared by the aurora, storm and forecast tests. The world()
 * helper builds a stub StarfallRules.WorldView with three constant answers, so the site tests can
 * switch each rejection cause on or off. No test depends on another's state, and none starts a
 * server.
 */
package dev.vellelio.core.sky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** The sky's pure rules on their branches: StarfallRules, CraterPlan, AuroraRules, StormRules, StormForecast. */
class SkyRulesTest {
    /**
     * The expected numbers in the tests that pass AURORA or STORM, such as 7.5, 4.0 or 80.0 /
     * 4800, hold for these default settings, so changing the default data means changing those
     * assertions too.
     */
    private static final SkyHarvestData.Aurora AURORA = SkyHarvestData.DEFAULT.aurora();
    private static final SkyHarvestData.Storm STORM = SkyHarvestData.DEFAULT.storm();

    /**
     * The stub ignores coordinates and margin, and each of its three checks returns its fixed
     * flag, so a test chooses exactly which checks a site fails.
     */
    private static StarfallRules.WorldView world(boolean biome, boolean isle, boolean claim) {
        return new StarfallRules.WorldView() {
            public boolean noImpactBiome(int x, int z) { return biome; }
            public boolean claimedNear(int x, int z, int margin) { return claim; }
            public boolean insideIsle(int x, int z) { return isle; }
        };
    }

    @Test
    void nightlyRollGoesGuaranteedFirstFallPityChance() {
        // The assertions show the precedence. The first flag wins even against a 0.99 roll.
        // Otherwise, differing second and third arguments, including an empty second, give
        // FIRST_FALL. A count reaching its limit (8 of 8) gives PITY. Failing those, a roll
        // strictly below the chance wins: 0.19 against 0.2 is CHANCE, while 0.2 against 0.2 is
        // NONE.
        assertEquals(StarfallRules.Reason.GUARANTEED, StarfallRules.roll(true, "meteoric_iron", "meteoric_iron", 0, 8, 0, 0.99));
        assertEquals(StarfallRules.Reason.FIRST_FALL, StarfallRules.roll(false, "", "meteoric_iron", 0, 8, 0, 0.99));
        assertEquals(StarfallRules.Reason.FIRST_FALL, StarfallRules.roll(false, "meteoric_iron", "starsteel", 0, 8, 0, 0.99));
        assertEquals(StarfallRules.Reason.PITY, StarfallRules.roll(false, "starsteel", "starsteel", 8, 8, 0, 0.99));
        assertEquals(StarfallRules.Reason.CHANCE, StarfallRules.roll(false, "starsteel", "starsteel", 7, 8, 0.2, 0.19));
        assertEquals(StarfallRules.Reason.NONE, StarfallRules.roll(false, "starsteel", "starsteel", 7, 8, 0.2, 0.2));
    }

    @Test
    void sitesKeepClearOfShrineSpawnBiomeIsleAndClaims() {
        // The point 1100,0 lies 100 blocks from the first point and 50,50 lies about 71 blocks
        // from the origin, and the assertions reject both; 500,0 passes these two checks.
        StarfallRules.Limits l = new StarfallRules.Limits(Optional.of(new int[] {1000, 0}), 200,
                List.of(new int[] {0, 0}), 96, 2);
        StarfallRules.WorldView open = world(false, false, false);
        assertEquals("shrine", StarfallRules.reject(1100, 0, l, open));
        assertEquals("spawn", StarfallRules.reject(50, 50, l, open));
        // With every stub flag true the answer is biome, and with biome false it is isle. So biome
        // is reported before isle and claim, and isle before claim.
        assertEquals("biome", StarfallRules.reject(500, 0, l, world(true, true, true)));
        assertEquals("isle", StarfallRules.reject(500, 0, l, world(false, true, true)));
        assertEquals("claim", StarfallRules.reject(500, 0, l, world(false, false, true)));
        // With no shrine, no spawns and a margin of -1, a site passes even though the stub reports
        // a claim nearby.
        assertNull(StarfallRules.reject(500, 0, new StarfallRules.Limits(Optional.empty(), 200, List.of(), 96, -1),
                world(false, false, true)));
        // Random(1) makes the chosen site repeatable. The check allows one block of slack around
        // the 300..400 ring because the site is in whole coordinates.
        int[] at = StarfallRules.chooseSite(0, 0, 300, 400, l, open, new Random(1)).orElseThrow();
        double d = Math.hypot(at[0], at[1]);
        assertTrue(d >= 299 && d <= 401 && StarfallRules.reject(at[0], at[1], l, open) == null, d + "");
        // When every candidate lands in a no-impact biome, chooseSite returns empty.
        assertTrue(StarfallRules.chooseSite(0, 0, 300, 400, l, world(true, false, false), new Random(1)).isEmpty());
        // moveTarget is driven by its seed argument, so two calls with 42L must give the same
        // point; that point's distance from the origin is checked to lie within 47..129.
        int[] moved = StarfallRules.moveTarget(0, 0, 42L, 1);
        assertTrue(Math.hypot(moved[0], moved[1]) >= 47 && Math.hypot(moved[0], moved[1]) <= 129);
        assertEquals(List.of(moved[0], moved[1]), List.of(StarfallRules.moveTarget(0, 0, 42L, 1)[0],
                StarfallRules.moveTarget(0, 0, 42L, 1)[1]));
        // A chance of 0.0 yields no old crater and 1.0 yields one. Its point maps back to region
        // 3,-2 at size 1024, so the crater falls inside the region it was asked for.
        assertTrue(StarfallRules.oldCrater(7L, 3, -2, 1024, 0.0).isEmpty());
        int[] old = StarfallRules.oldCrater(7L, 3, -2, 1024, 1.0).orElseThrow();
        assertEquals(3, StarfallRules.region(old[0], 1024));
        assertEquals(-2, StarfallRules.region(old[1], 1024));
    }

    @Test
    void bearingVolumeAndCooling() {
        // Negative z reads as north, as in Minecraft. A zero-length offset (5,5 to 5,5) falls back
        // to north.
        assertEquals("north", StarfallRules.bearing(0, 0, 0, -10));
        assertEquals("east", StarfallRules.bearing(0, 0, 10, 0));
        assertEquals("south_west", StarfallRules.bearing(0, 0, -10, 10));
        assertEquals("north", StarfallRules.bearing(5, 5, 5, 5));
        // The volume is 1.0 at 256 blocks and 0.25 at 4000, and about 0.625 at 878 in between.
        assertEquals(1.0F, StarfallRules.distantVolume(256));
        assertEquals(0.25F, StarfallRules.distantVolume(4000));
        assertEquals(0.625F, StarfallRules.distantVolume(878), 1e-3);
        // cold turns true once the first argument reaches the second, so the bound is inclusive.
        assertFalse(StarfallRules.cold(99, 100));
        assertTrue(StarfallRules.cold(100, 100));
        // 24,001 gives 1 day and 1 hour, and 0 gives 0 days and 1 hour.
        assertEquals(List.of(1, 1), List.of(StarfallRules.daysHours(24_001)[0], StarfallRules.daysHours(24_001)[1]));
        assertEquals(List.of(0, 1), List.of(StarfallRules.daysHours(0)[0], StarfallRules.daysHours(0)[1]));
    }

    @Test
    void craterPlanIsPureAndCarvesTheCoreLast() {
        // The numbers 10 and 14 bound the meteorite count asserted below, and 3 reappears as the
        // core's depth -3.
        StarfallData.Size size = new StarfallData.Size("small", 5, 3, 10, 14);
        Map<String, Double> mass = Map.of("vellelio:meteorite", 0.5, "vellelio:starsteel_meteorite", 0.5);
        CraterPlan plan = CraterPlan.of(99L, size, mass);
        // The same seed, size and mass give equal op lists, so building a plan draws only on the
        // seed.
        assertEquals(plan.ops(), CraterPlan.of(99L, size, mass).ops());
        // The last op is the core at 0,-3,0 with an empty block name, so carving ends with the
        // core.
        assertEquals(new CraterPlan.Op(0, -3, 0, CraterPlan.Kind.CORE, "", false), plan.ops().get(plan.ops().size() - 1));
        assertEquals(1, plan.count(CraterPlan.Kind.CORE));
        long n = plan.count(CraterPlan.Kind.METEORITE);
        assertTrue(n >= 10 && n <= 14, n + "");
        assertTrue(plan.ops().stream().filter(o -> o.kind() == CraterPlan.Kind.METEORITE).allMatch(o -> mass.containsKey(o.block())));
        // No two ops share both a position and a surface flag, so each op targets a distinct spot.
        assertEquals(plan.ops().size(), plan.ops().stream().map(o -> List.of(o.dx(), o.dy(), o.dz(), o.surface())).distinct().count());
        assertEquals(8, plan.reach());
        // The floor at the centre equals the depth -3, and across dx -5..5 it stays within -4..0.
        assertEquals(-3, CraterPlan.floor(99L, 5, 3, 0, 0));
        for (int dx = -5; dx <= 5; dx++) {
            int f = CraterPlan.floor(99L, 5, 3, dx, 0);
            assertTrue(f >= -4 && f <= 0, dx + ": " + f);
        }
        // A different seed gives a different op list.
        assertTrue(!CraterPlan.of(100L, size, mass).ops().equals(plan.ops()));
    }

    @Test
    void auroraNeedsNightBandClearSkyAndTheRollUnlessForced() {
        // Night covers 13,000..22,999 of each 24,000-tick day; the case five days plus 15,000
        // shows the time is taken within the day.
        assertTrue(AuroraRules.night(13_000) && AuroraRules.night(22_999) && AuroraRules.night(24_000 * 5 + 15_000));
        assertFalse(AuroraRules.night(12_999) || AuroraRules.night(23_000));
        // A NaN temperature maps to -10.0, the same value as -20, and 10 maps to 7.5.
        assertEquals(-10.0, AuroraRules.band(AURORA, Float.NaN));
        assertEquals(7.5, AuroraRules.band(AURORA, 10f));
        assertEquals(-10.0, AuroraRules.band(AURORA, -20f));
        // cold band, night, clear: the day's roll against the chance decides
        AuroraRules.Result r = AuroraRules.evaluate(AURORA, in(AuroraRules.Override.AUTO, 14_000, false, -20f, -25f));
        // With the default data the chance here is 1.0, so the day's roll succeeds, and intensity
        // lands in 0.5 up to but not including 1.0.
        assertTrue(r.active() && r.night() && r.inBand() && r.coldHalf() && r.chance() == 1.0);
        assertTrue(r.intensity() >= 0.5 && r.intensity() < 1.0);
        // Each of these three changes one condition (day time, rain, or the warmer 0 and -5
        // temperatures), and each turns the aurora off.
        assertFalse(AuroraRules.evaluate(AURORA, in(AuroraRules.Override.AUTO, 2_000, false, -20f, -25f)).active());
        assertFalse(AuroraRules.evaluate(AURORA, in(AuroraRules.Override.AUTO, 14_000, true, -20f, -25f)).active());
        assertFalse(AuroraRules.evaluate(AURORA, in(AuroraRules.Override.AUTO, 14_000, false, 0f, -5f)).active());
        // Under these data the aurora stays off on an otherwise fit night. ON forces it on even by
        // day in rain, but not with warm temperatures, and OFF keeps it off even under the
        // defaults.
        SkyHarvestData.Aurora rare = new SkyHarvestData.Aurora(140, 140, -10, 0.0, 0.0, 100, 2, 4000, 1, List.of(), 0);
        assertFalse(AuroraRules.evaluate(rare, in(AuroraRules.Override.AUTO, 14_000, false, -20f, -25f)).active());
        assertTrue(AuroraRules.evaluate(rare, in(AuroraRules.Override.ON, 2_000, true, -20f, -15f)).active());
        assertFalse(AuroraRules.evaluate(rare, in(AuroraRules.Override.ON, 14_000, false, 0f, -5f)).active());
        assertFalse(AuroraRules.evaluate(AURORA, in(AuroraRules.Override.OFF, 14_000, false, -20f, -25f)).active());
        // Unknown override text parses as AUTO.
        assertEquals(AuroraRules.Override.AUTO, AuroraRules.Override.parse("nonsense"));
        assertEquals(4.0, AuroraRules.fillPerStep(AURORA, 1.0, 0, true));
        assertEquals(1.0, AuroraRules.fillPerStep(AURORA, 1.0, 1, false));
    }

    /**
     * The fixed seed 5 and the two 100 values keep every evaluation repeatable; only the override,
     * time, rain and the two temperatures vary.
     */
    private static AuroraRules.Input in(AuroraRules.Override o, long dayTime, boolean rain, float avg, float inst) {
        return new AuroraRules.Input(5L, o, dayTime, rain, avg, inst, 100, 100);
    }

    @Test
    void stormStrikesOnlyInRainUnderOpenSkyAndFuseWhatFits() {
        // There is no chance without rain (first flag) or open sky (last flag). The middle flag
        // raises the chance fourfold, from 20/4800 to 80/4800.
        assertEquals(0.0, StormRules.strikeChance(STORM, false, true, true));
        assertEquals(0.0, StormRules.strikeChance(STORM, true, true, false));
        assertEquals(20.0 / 4800, StormRules.strikeChance(STORM, true, false, true));
        assertEquals(80.0 / 4800, StormRules.strikeChance(STORM, true, true, true));
        // With these storm data the chance comes out as exactly 1.0.
        assertEquals(1.0, StormRules.strikeChance(new SkyHarvestData.Storm(20, 4, 4, "#c:sands", "x:y"), true, true, true));
        // fused acts as the least of 4 (under the defaults), the count and the last argument, so a
        // count of 0 gives 0.
        assertEquals(4, StormRules.fused(STORM, 16, 64));
        assertEquals(2, StormRules.fused(STORM, 2, 64));
        assertEquals(1, StormRules.fused(STORM, 16, 1));
        assertEquals(0, StormRules.fused(STORM, 0, 64));
    }

    @Test
    void stormForecastReplaysTheWeatherTargets() {
        // The two lambdas give, for each tick, the targets the rain and thunder follow. Constant 0
        // and false from a dry start yield no rain, thunder, strikes or glass.
        StormForecast dry = StormForecast.replay(STORM, 0, 2000, 0f, 0f, t -> 0, t -> false);
        assertEquals(List.of(0L, 0L, 0.0, 0.0), List.of(dry.rainTicks(), dry.thunderTicks(), dry.strikes(), dry.glass()));
        StormForecast wet = StormForecast.replay(STORM, 0, 2000, 0f, 0f, t -> 1, t -> false);
        assertEquals(1981, wet.rainTicks()); // the rain ramps up 0.01 a tick (float) and counts above 0.2
        assertEquals(0, wet.thunderTicks());
        // Without thunder, the glass stays exactly four times the strikes.
        assertEquals(wet.strikes() * 4, wet.glass(), 1e-9);
        StormForecast storm = StormForecast.replay(STORM, 0, 2000, 1f, 1f, t -> 1, t -> true);
        assertEquals(List.of(2000L, 2000L), List.of(storm.rainTicks(), storm.thunderTicks()));
        // Starting at full rain and thunder, every one of the 2000 ticks counts. The strikes sum
        // to 100 times the full open-sky thunder chance.
        assertEquals(100 * 80.0 / 4800, storm.strikes(), 1e-9);
        // For this 2000-tick span, glassPerRealHour is the glass times 36; a zero-length span
        // yields 0.0.
        assertEquals(storm.glass() * 36, storm.glassPerRealHour(), 1e-9);
        assertEquals(0.0, StormForecast.replay(STORM, 0, 0, 0f, 0f, t -> 1, t -> true).glassPerRealHour());
    }
}
