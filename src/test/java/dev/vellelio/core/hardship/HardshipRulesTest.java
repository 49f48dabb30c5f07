/*
 * Exercises the hardship rules as static helpers, with no server and no shared state. It covers
 * how an until value is parsed by GridLock, ToolRule and CaveDwellerGate, when the grid lock and
 * the cave dweller hunt hold, the tool refusal table and the locked inventory rows. It also parses
 * a Nights table from inline JSON, checking its per-age rows, its default row and the coded
 * problem strings its validation collects.
 */
package dev.vellelio.core.hardship;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.vellelio.core.age.AgeId;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/** The branches of the hardship rules. */
class HardshipRulesTest {

    @Test
    void untilValuesParseAlikeForGridLockToolRuleAndCaveDweller() {
        // Case and surrounding spaces do not matter for never. An age name that is not recognised
        // falls back to a default of each rule's own: AGE_0 for GridLock and AGE_2 for
        // CaveDwellerGate.
        assertEquals(Optional.empty(), GridLock.until(" Never "));
        assertEquals(Optional.of(AgeId.AGE_3), ToolRule.until("age_3"));
        assertEquals(Optional.of(AgeId.AGE_0), GridLock.until("age_x"));
        assertEquals(Optional.of(AgeId.AGE_2), CaveDwellerGate.until("nonsense"));
        // isValid is stricter than until: it rejects age_x even though until maps it to a default,
        // and it also rejects a non-string value such as 3.
        assertTrue(ToolRule.isValid("never") && GridLock.isValid("dawn"));
        assertFalse(CaveDwellerGate.isValid("age_x") || CaveDwellerGate.isValid(3));
    }

    @Test
    void gridLockHoldsBelowItsAgeExceptForTheExempt() {
        // The lock holds only while the current age is before the until age. DAWN against AGE_0 is
        // locked, and reaching AGE_0 lifts it.
        assertTrue(GridLock.active(AgeId.DAWN, Optional.of(AgeId.AGE_0)));
        assertFalse(GridLock.active(AgeId.AGE_0, Optional.of(AgeId.AGE_0)));
        // An empty until, meaning never, turns GridLock off entirely, whereas CaveDwellerGate
        // below reads the same empty value as forever.
        assertFalse(GridLock.active(AgeId.DAWN, Optional.empty()));
        assertFalse(GridLock.locks(true, true));
        // Argument 1 yields 24 orders, the count of ways to arrange four entries, and the first of
        // them is {1, 3, 0, 2}.
        List<int[]> orders = GridLock.orders(1);
        assertEquals(24, orders.size());
        assertArrayEquals(new int[] {1, 3, 0, 2}, orders.get(0));
        assertArrayEquals(new int[] {3, 2, 1, 0}, GridLock.viewOrder(2));
    }

    @Test
    void toolRuleRefusesUnlistedBlocksAndToollessEarlyOnes() {
        // The rows pin the truth table. The one row with the first flag off does not block, and
        // the fourth flag on lifts the block. With the second and third flags both on, the fifth
        // flag decides the result.
        assertTrue(ToolRule.blocks(true, false, false, false, true));
        assertTrue(ToolRule.blocks(true, true, true, false, false));
        assertFalse(ToolRule.blocks(true, true, true, false, true));
        assertFalse(ToolRule.blocks(true, true, false, false, false));
        assertFalse(ToolRule.blocks(true, false, false, true, false));
        assertFalse(ToolRule.blocks(false, false, true, false, false));
    }

    @Test
    void inventoryRowsLockTheTopRowsOfTheAge() {
        // The default row count depends on the age: none at DAWN, two at AGE_0.
        assertEquals(0, InventoryRows.defaultRows(AgeId.DAWN));
        assertEquals(2, InventoryRows.defaultRows(AgeId.AGE_0));
        // A null from the override lookup falls back to the age default, three for AGE_4.
        // Overrides are clamped into 0 to 3, so -2 becomes 0 and 7 becomes 3.
        assertEquals(3, InventoryRows.rows(AgeId.AGE_4, a -> null));
        assertEquals(0, InventoryRows.rows(AgeId.DAWN, a -> -2));
        assertEquals(3, InventoryRows.rows(AgeId.DAWN, a -> 7));
        // firstOpen drops nine slots per locked row: 36 with no rows, and 36 - 2 × 9 = 18 with
        // two. Slots below it are locked, so with two rows slot 17 is locked and slot 18 is open.
        assertEquals(36, InventoryRows.firstOpen(0));
        assertEquals(18, InventoryRows.firstOpen(2));
        assertFalse(InventoryRows.locked(8, 0));
        assertTrue(InventoryRows.locked(17, 2));
        assertFalse(InventoryRows.locked(18, 2));
        assertEquals(3, InventoryRows.rowsFor(1, true));
    }

    @Test
    void caveDwellerHuntsUntilItsAgeOrForeverWithNever() {
        // The hunt runs until the until age is reached; an empty until makes it run at every age,
        // AGE_9 included.
        assertTrue(CaveDwellerGate.hunts(AgeId.AGE_1, Optional.of(AgeId.AGE_2)));
        assertFalse(CaveDwellerGate.hunts(AgeId.AGE_2, Optional.of(AgeId.AGE_2)));
        assertTrue(CaveDwellerGate.hunts(AgeId.AGE_9, Optional.empty()));
    }

    @Test
    void nightsParseDefaultsGearDarknessExtrasAndProblems() {
        // Four rows are given, but age_42 is not an age and is dropped, which leaves three rows.
        // Dawn names gear without a gear_chance and has an empty why, so it feeds several problem
        // entries.
        Nights t = Nights.parse(JsonParser.parseString("""
                {"ages": [{"age": "dawn", "gear": "copper", "why": ""}, {"age": "age_1", "blood_moon_keep": 0.5, "why": "w"},
                          {"age": "age_9", "gear": "diamond", "gear_chance": 0.3, "health": 2, "damage": 3, "apoth_tier": "haven", "why": "w"},
                          {"age": "age_42"}]}""").getAsJsonObject());
        Nights.Row dawn = t.row(AgeId.DAWN);
        // Unset fields take defaults: a chance of 0, multipliers of 1.0, a blood moon keep of 0
        // and a hunt of 1.0.
        assertEquals(List.of(0.0, 1.0, 1.0, 1.0, 0.0, 1.0), List.of(dawn.gearChance(), dawn.health(), dawn.damage(),
                dawn.nightSpawn(), dawn.bloodMoonKeep(), dawn.caveDwellerHunt()));
        // An age with no row reads as the neutral row for that age rather than failing.
        assertEquals(Nights.neutral(AgeId.AGE_3), t.row(AgeId.AGE_3));
        assertEquals(3, t.rows().size());
        // A gear tier expands to item ids per slot, here copper greaves in legs. No gear gives an
        // empty map, and diamond gives a vanilla sword in mainhand.
        assertEquals("tfc:metal/greaves/copper", dawn.gearItems().get("legs"));
        assertEquals(Map.of(), t.row(AgeId.AGE_2).gearItems());
        assertEquals("minecraft:diamond_sword", t.row(AgeId.AGE_9).gearItems().get("mainhand"));
        // Each problem carries a code from N-1 to N-8, the age it concerns and a fixed wording;
        // the assertions match whole strings, so any change of wording breaks them.
        List<String> p = t.problems();
        assertTrue(p.contains("N-1 no row for age_0") && p.contains("N-1 dawn: no why"), p.toString());
        assertTrue(p.contains("N-2 age_9: multiplier out of range") && p.contains("N-7 dawn: gear and gear_chance disagree"), p.toString());
        assertTrue(p.contains("N-8 dawn: apoth_tier ") && p.contains("N-4 dawn is not neutral")
                && p.contains("N-4 age_9 is not 2.5 / 2.5 / 2.0"), p.toString());
        assertTrue(p.contains("N-5 age_1: blood moon before mob_2") && p.contains("N-3 age_9: easier than age_1"), p.toString());
        // Level 0 is dark whatever the flags are, while level 9 is dark only with both flags set.
        assertTrue(Nights.dark(0, false, false) && Nights.dark(9, true, true));
        assertFalse(Nights.dark(9, true, false) || Nights.dark(9, false, true));
        // The cases fit one extra spawn per whole unit above 1, plus one more when the roll falls
        // below the fraction. For example, 2.5 with a roll of 0.4 gives 1 + 1 = 2. For 1.5, a roll
        // of 0.6 misses the 0.5 fraction and a roll of 0.4 hits it, and 0.5 gives none.
        assertEquals(1, Nights.extraSpawns(2.0, 0.99));
        assertEquals(2, Nights.extraSpawns(2.5, 0.4));
        assertEquals(0, Nights.extraSpawns(1.5, 0.6));
        assertEquals(1, Nights.extraSpawns(1.5, 0.4));
        assertEquals(0, Nights.extraSpawns(0.5, 0.0));
    }
}
