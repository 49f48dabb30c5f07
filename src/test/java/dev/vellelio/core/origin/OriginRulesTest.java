/*
 * Unit tests that drive the pure rule classes of the boss fight, the arena plan, the Ark and the
 * locate command with fixed inputs and no running server. Each test walks one class through a
 * scripted sequence in which later assertions depend on the state left by earlier calls, so steps
 * inside a test cannot be reordered freely. The altar circuit and the shot sequence are stateful
 * objects advanced over simulated ticks. The fight, arena, Ark and locate checks mostly call
 * static functions and compare them with worked numbers.
 */
package dev.vellelio.core.origin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.vellelio.core.ark.ArkData;
import dev.vellelio.core.ark.ArkProgress;
import dev.vellelio.core.ark.ArkRules;
import dev.vellelio.core.ark.ArkState;
import dev.vellelio.core.boss.AltarCircuit;
import dev.vellelio.core.boss.BossShots;
import dev.vellelio.core.boss.FightModel;
import dev.vellelio.core.boss.ShotAge;
import dev.vellelio.core.boss.ShotSequence;
import dev.vellelio.core.command.LocateRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

/** The pure rules of the Origin, the boss, the Ark and locate, on their branches. */
class OriginRulesTest {
    @Test
    void altarCircuitChannelsLightsAndStrikes() {
        // One circuit serves every step below, so each assertion depends on the channels, lit
        // altars and timestamps left by the calls before it.
        AltarCircuit c = new AltarCircuit();
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        assertTrue(c.start(0, a, 100));
        assertFalse(c.start(0, b, 110));           // another player's channel blocks the altar
        assertTrue(c.start(0, a, 130));            // the same player keeps the start time
        // The channel began at 100 and is asked about at 130, giving 0.5, which fits a 60-tick
        // channel; altar 1 lighting at 200 (140 plus 60) agrees with that length.
        assertEquals(0.5f, c.progress(0, 130));
        assertTrue(c.start(1, a, 140));            // moving on frees the first altar
        assertNull(c.channeler(0));
        assertEquals(List.of(), c.tick(199));
        // Altar 1 started at 140, so it completes at exactly 200 and not at 199; tick returns the
        // indices that lit on that call.
        assertEquals(List.of(1), c.tick(200));
        assertFalse(c.start(1, b, 210));           // a lit altar ignores further use
        assertTrue(c.start(2, b, 210));
        c.cancel(2);
        assertFalse(c.anyChannel());
        assertEquals(0f, c.progress(2, 300));
        assertEquals(1, c.strike(n -> 5));         // floorMod over the one lit altar
        // A value that lands on no lit altar gives -1 rather than an index.
        assertEquals(-1, c.strike(n -> 0));
        c.completeAll();
        assertTrue(c.allActive());
        assertEquals(3, c.strike(n -> -1));
        assertEquals(3, c.activeCount());
        c.resetAll();
        assertEquals(0, c.activeCount());
    }

    @Test
    void shotSequenceWalksTheAgesOnTheirBeatAndPhase() {
        // The default table fires on a 30-tick beat in phase 1: ticks 1 to 29 return null, the
        // 30th fires STONE and the timer goes back to 0.
        ShotSequence s = new ShotSequence(BossShots.defaults());
        for (int t = 1; t < 30; t++) {
            assertNull(s.tick(1));
        }
        assertEquals(ShotAge.STONE, s.tick(1));
        assertEquals(0, s.timer());
        List<ShotAge> fired = new ArrayList<>();
        // advance steps the sequence directly without ticks; after 26 shots in phase 1 the cycle
        // counter reads 2.
        for (int i = 0; i < 26; i++) fired.add(s.advance(1));
        // The singularity joins in phase 3 only, and then every third cycle.
        assertFalse(fired.contains(ShotAge.SINGULARITY));
        assertEquals(2, s.cycle());
        // At cycle 2 the same position yields SINGULARITY in phase 3 but STONE in phase 1, so the
        // phase changes the choice.
        assertEquals(ShotAge.SINGULARITY, s.peek(3));
        assertEquals(ShotAge.STONE, s.peek(1));
        assertEquals(2, s.cycle());                // peeking leaves the state alone
        assertEquals(ShotAge.SINGULARITY, s.advance(3));
        assertEquals(ShotAge.STONE, s.advance(3));
        assertEquals(ShotAge.BRONZE, s.advance(3));
        for (int t = 1; t < 14; t++) s.tick(3);
        s.restart();
        assertEquals(0, s.timer());
        // Negative index, cycle and timer are not kept as given: they come back as index 9 and
        // zeros.
        s.load(-1, -5, -2);
        assertEquals(9, s.index());
        assertEquals(0, s.cycle());
        assertEquals(0, s.timer());
    }

    @Test
    void fightModelScalesCapsAndTimes() {
        FightModel.Settings d = FightModel.Settings.DEFAULTS;
        assertEquals(10_000, d.pool(0));
        // pool returns a double here, so the delta absorbs rounding in the value scaled for two.
        assertEquals(17_000, d.pool(2), 1e-9);
        assertEquals(40, d.poolPerHit(100));
        assertEquals(FightModel.afterArmour(100, 12, 8), new FightModel.Settings(10_000, 0.7, 0.25, 0).poolPerHit(100));
        // Worked: armour 20 gives 20 / 5 = 4 out of 25, so a 100 hit keeps 100 × (1 − 0.16) = 84.
        assertEquals(100 * (1 - 4.0 / 25), FightModel.afterArmour(100, 20, 0), 1e-9); // armour / 5 at least
        assertEquals(2.0, FightModel.hitsPerSecond(0));          // the i-frames cap the swings
        // The total is the time without altars plus one altar phase per party member, here two for
        // a party of two.
        assertEquals(d.fightSecondsWithoutAltars(2, 50) + 2 * FightModel.altarSeconds(2), d.fightSeconds(2, 50), 1e-9);
        BossShots t = BossShots.defaults();
        assertEquals(t.shotDps(1), FightModel.incomingDps(t, 1, false), 1e-9);
        assertEquals(t.shotDps(3) + t.meleeDps() + 14 * 0.45 / 2, FightModel.incomingDps(t, 3, true), 1e-9);
        // Every ShotAge key gets 0.1 damage, and the interval is 1000 ticks, so incoming damage is
        // tiny.
        BossShots weak = BossShots.parse(JsonParser.parseString("{\"interval_ticks\":{\"1\":1000},\"shots\":{"
                + String.join(",", List.of(ShotAge.values()).stream().map(a -> "\"" + a.key + "\":{\"damage\":0.1}").toList())
                + "}}").getAsJsonObject());
        // With so little incoming damage, secondsToDie reports positive infinity instead of a
        // finite time.
        assertEquals(Double.POSITIVE_INFINITY, FightModel.secondsToDie(weak, 1, false));
        assertTrue(d.describe(3, t).contains("this party of 3"));
    }

    @Test
    void grandArenaPlanPlacesTheAltarsAndALeadsWayToTheRim() {
        // An empty name falls back on the number, so 0 picks the grand arena and 3 does not; an
        // explicit name overrides the number.
        assertTrue(GrandArenaPlan.isGrand("", 0));
        assertFalse(GrandArenaPlan.isGrand("", 3));
        assertTrue(GrandArenaPlan.isGrand("grand", 3));
        assertFalse(GrandArenaPlan.isGrand("Classic", 0));
        // pack must round-trip negative coordinates, so -60, 27 and -3 come back unchanged from
        // the three unpack calls.
        long p = GrandArenaPlan.pack(-60, 27, -3);
        assertArrayEquals(new int[] {-60, 27, -3},
                new int[] {GrandArenaPlan.unpackX(p), GrandArenaPlan.unpackY(p), GrandArenaPlan.unpackZ(p)});
        Map<Long, String> cells = GrandArenaPlan.cells();
        // Every entry of ALTARS must appear in the cell map at ALTAR_Y as an arena_altar.
        for (int[] a : GrandArenaPlan.ALTARS) {
            assertEquals("arena_altar", cells.get(GrandArenaPlan.pack(a[0], GrandArenaPlan.ALTAR_Y, a[1])));
        }
        Map<String, Integer> counts = GrandArenaPlan.counts();
        assertEquals(4, counts.get("arena_altar"));
        assertEquals(10, counts.get("lantern"));
        // The planned walk from arrival to the rim takes 98 steps; with a test that rejects every
        // cell, walkToRim reports -1.
        assertEquals(98, GrandArenaPlan.planWalkToRim());
        assertEquals(-1, GrandArenaPlan.walkToRim(x -> false, GrandArenaPlan.arrival()));
        int[] v = GrandArenaPlan.vitrine(0);
        // The cell under the first vitrine must belong to the plan, so the vitrine has something
        // to stand on.
        assertTrue(cells.containsKey(GrandArenaPlan.pack(v[0], v[1] - 1, v[2])), "a vitrine stands on the ascent");
        assertEquals(OriginLayout.GRAND, OriginLayout.decide("", 0));
        assertEquals(OriginLayout.CLASSIC, OriginLayout.decide("classic", 3));
    }

    @Test
    void arkRulesTakeFloraAndCrownSettleGroupsAndGrow() {
        // Test matcher: a tag selector accepts any id starting with sapling:, and an id selector
        // accepts only its listed ids.
        ArkRules.Matcher m = (sel, id) -> sel.byTag() ? id.startsWith("sapling:") : sel.ids().contains(id);
        ArkData.Island isl = new ArkData.Island(3,
                List.of(new ArkData.Flora(new ArkData.Selector("saplings", List.of()), 2, 0),
                        new ArkData.Flora(new ArkData.Selector("", List.of("moss")), 0, 5)),
                List.of("sheep"), List.of(), List.of(new ArkData.CrownEntry(new ArkData.Selector("", List.of("lens")), 2)),
                List.of("a", "b", "c"));
        ArkProgress p = new ArkProgress();
        assertEquals(Optional.empty(), ArkRules.accept(isl, p, "stone", 1, m));
        assertEquals(Optional.empty(), ArkRules.accept(isl, p, "moss", 0, m));
        // Three moss are taken whole; a flora take carries -1 where a crown take carries its entry
        // index, as at 0 further down.
        assertEquals(Optional.of(new ArkRules.Take("flora", -1, 3)), ArkRules.accept(isl, p, "moss", 3, m));
        // Eight oak saplings are offered, but only one is taken.
        ArkRules.Take oak = ArkRules.accept(isl, p, "sapling:oak", 8, m).orElseThrow();
        assertEquals(new ArkRules.Take("flora", -1, 1), oak);          // one of each kind
        // apply returns the groups that the take completes: the first sapling completes none, and
        // a second kind, birch, completes flora.
        assertEquals(List.of(), ArkRules.apply(isl, p, "sapling:oak", oak, m));
        assertEquals(Optional.empty(), ArkRules.accept(isl, p, "sapling:oak", 1, m));
        assertEquals(List.of("flora"), ArkRules.apply(isl, p, "sapling:birch", new ArkRules.Take("flora", -1, 1), m));
        // Moss was accepted earlier, but once flora is complete it is refused.
        assertEquals(Optional.empty(), ArkRules.accept(isl, p, "moss", 3, m)); // the group is done
        assertEquals(Optional.of(new ArkRules.Take("crown", 0, 2)), ArkRules.accept(isl, p, "lens", 5, m));
        assertEquals(List.of("crown"), ArkRules.apply(isl, p, "lens", new ArkRules.Take("crown", 0, 2), m));
        assertTrue(ArkRules.crownDone(isl, p));
        // Fauna is settled by itself only where an island names none.
        assertEquals(List.of(), ArkRules.settle(isl, p, m, true));
        ArkData.Island plain = new ArkData.Island(0, isl.flora(), List.of(), List.of(), List.of(), isl.stages());
        ArkProgress q = new ArkProgress();
        assertEquals(List.of("fauna"), ArkRules.settle(plain, q, m, true));
        // Target stage follows the finished groups: q with fauna alone is at 1, and p with flora,
        // crown, fauna and work reaches 3.
        assertEquals(1, ArkRules.targetStage(q));
        assertFalse(ArkRules.isComplete(isl, p));
        p.groups().addAll(List.of("fauna", "work"));
        assertEquals(3, ArkRules.targetStage(p));
        assertTrue(ArkRules.isComplete(isl, p));
        q.groups().addAll(List.of("flora", "work"));
        assertTrue(ArkRules.isComplete(plain, q));                   // no crown asked

        // The saved tag marks age_1 and age_3 complete, so loading sets bits 1 and 3, giving mask
        // 0b1010.
        CompoundTag tag = new CompoundTag();
        for (int i : new int[] {1, 3}) {
            CompoundTag t = new CompoundTag();
            t.putBoolean("complete", true);
            tag.put("age_" + i, t);
        }
        ArkState s = new ArkState(() -> { });
        s.load(tag);
        assertEquals(0b1010, s.completeMask());
        // 511 has all nine low bits set; 510 lacks bit 0, one Age short.
        assertFalse(ArkRules.allComplete(510));
        assertTrue(ArkRules.allComplete(511));
        assertArrayEquals(new int[] {3, 1}, ArkRules.socket(0));
        // A 0 in either of the last two arguments gives 0; 3 and 4 against 10 and 100 give 50, and
        // 30 and 40 reach the full 100.
        assertEquals(0, ArkRules.growthTick(3, 4, 10, 0));
        assertEquals(0, ArkRules.growthTick(3, 4, 0, 100));
        assertEquals(50, ArkRules.growthTick(3, 4, 10, 100));
        assertEquals(100, ArkRules.growthTick(30, 40, 10, 100));
    }

    @Test
    void locateRulesFilterSortAndFormat() {
        // The radius is clamped into 1..MAX_RADIUS, so a negative radius becomes 1.
        assertEquals(1, LocateRules.clampRadius(-5));
        assertEquals(LocateRules.MAX_RADIUS, LocateRules.clampRadius(99_999));
        assertEquals(5, LocateRules.distance(0.5, 0.5, 3, 4));
        // within includes the boundary: distance 5 lies inside radius 5 but not radius 4.
        assertTrue(LocateRules.within(0.5, 0.5, 3, 4, 5));
        assertFalse(LocateRules.within(0.5, 0.5, 3, 4, 4));
        // Worked: x -0.5 ± 20 spans -20.5..19.5, which is chunks -2..1; z 3 ± 20 spans -17..23,
        // also chunks -2..1.
        assertArrayEquals(new int[] {-2, 1, -2, 1}, LocateRules.chunkRange(-0.5, 3, 20));
        LocateRules.Hit far = new LocateRules.Hit("anchor", 9, 0, 0, 9);
        LocateRules.Hit b = new LocateRules.Hit("shrine", 1, 0, 0, 3);
        LocateRules.Hit a = new LocateRules.Hit("anchor", 5, 0, 0, 3);
        LocateRules.Hit a2 = new LocateRules.Hit("anchor", 2, 0, 7, 3);
        // Hits are ordered by their last field first; among the ties, anchor comes before shrine,
        // and a2 comes before a.
        assertEquals(List.of(a2, a, b, far), LocateRules.sorted(List.of(far, b, a, a2), h -> h));
        // The path before the slash is dropped and each word is title-cased; the double underscore
        // yields a single space.
        assertEquals("Gold Vein", LocateRules.pretty("ores/gold__vein"));
        assertEquals("/tp @s 1 2 3", LocateRules.teleport(1, 2, 3));
        // Without a known Y, teleport falls back on spreadplayers, and coords shows ~ in place of
        // Y.
        assertEquals("/spreadplayers 1 3 0 1 false @s", LocateRules.teleport(1, LocateRules.UNKNOWN_Y, 3));
        assertEquals("1 ~ 3", LocateRules.coords(1, LocateRules.UNKNOWN_Y, 3));
        // With a margin of 2, 12 is accepted against the edge at 10 and 13 is rejected.
        assertTrue(LocateRules.inBox(12, 0, 0, 0, 10, 10, 2));
        assertFalse(LocateRules.inBox(13, 0, 0, 0, 10, 10, 2));
    }
}
