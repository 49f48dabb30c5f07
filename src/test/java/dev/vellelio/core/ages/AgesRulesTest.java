/*
 * Checks the pure rule helpers of three gates against fixed inputs: which ages the stage commands
 * grant, revoke, clear and list, which recipes the recipe gate keeps under an age mask, and which
 * loot stacks the loot rule keeps. No server is started; each assertion feeds literal sets, bits
 * or strings to a static helper or a record and compares the result.
 */
package dev.vellelio.core.ages;

import static dev.vellelio.core.age.AgeId.AGE_0;
import static dev.vellelio.core.age.AgeId.AGE_1;
import static dev.vellelio.core.age.AgeId.AGE_2;
import static dev.vellelio.core.age.AgeId.AGE_3;
import static dev.vellelio.core.age.AgeId.AGE_9;
import static dev.vellelio.core.age.AgeId.DAWN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.age.AgeSnapshot;
import dev.vellelio.core.command.StageRules;
import dev.vellelio.core.gate.GateRules;
import dev.vellelio.core.gate.GateRules.Classification;
import dev.vellelio.core.gate.GateRules.Resolved;
import dev.vellelio.core.loot.LootAgeRule;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The stage commands', the recipe gate's and the loot gate's rules on their branches. */
class AgesRulesTest {
    @Test
    void stageRulesPlanGrantsRevokesClearsAndLists() {
        // Granting up to AGE_2 while only AGE_1 is held plans every lower age not yet held plus
        // the target, in ascending order; in the next case everything up to AGE_0 is already held,
        // so the plan is empty.
        assertEquals(List.of(DAWN, AGE_0, AGE_2), StageRules.agesToGrant(Set.of(AGE_1), AGE_2));
        assertEquals(List.of(), StageRules.agesToGrant(EnumSet.of(DAWN, AGE_0), AGE_0));
        // Revoking down to AGE_1 lists the held ages from the highest down to the target, here
        // AGE_9, AGE_2, AGE_1, and leaves DAWN alone; with nothing held at or above the target the
        // list is empty.
        assertEquals(List.of(AGE_9, AGE_2, AGE_1), StageRules.agesToRevoke(EnumSet.of(DAWN, AGE_1, AGE_2, AGE_9), AGE_1));
        assertEquals(List.of(), StageRules.agesToRevoke(Set.of(AGE_0), AGE_1));
        // clearOrder sorts the ids by name; listOrder drops the repeated age_0 and puts dawn first
        // and finale_won last.
        assertEquals(List.of("age_1", "dawn", "finale_won", "mob_0"), StageRules.clearOrder(List.of("mob_0", "dawn", "finale_won", "age_1")));
        assertEquals(List.of("dawn", "age_0", "age_10", "finale_won"), StageRules.listOrder(List.of("finale_won", "age_10", "age_0", "dawn", "age_0")));
    }

    @Test
    void gateRulesDecideByRequiredRetiringAndOutputAges() {
        // Going by the reasons checked below, the three Classification arguments are required-age
        // bits, retiring-age bits and the resolved output, each compared with this mask.
        int dawnTo1 = GateRules.mask(AgeSnapshot.of(Set.of(AGE_0, AGE_1)));
        Classification free = new Classification(0, 0, null);
        assertEquals(new GateRules.Verdict(true, "kept"), free.verdict(dawnTo1));
        // Of the required AGE_2 and AGE_0 only AGE_2 is missing from the mask, so the reason names
        // that age.
        assertEquals("needs age_2", new Classification(GateRules.bit(AGE_2) | GateRules.bit(AGE_0), 0, null).verdict(dawnTo1).reason());
        // A retiring bit that the mask already holds drops the recipe with an until reason.
        assertEquals("until age_1", new Classification(0, GateRules.bit(AGE_1), null).verdict(dawnTo1).reason());
        assertEquals("disabled output", new Classification(0, 0, new Resolved(null, true)).verdict(dawnTo1).reason());
        Classification ofAge3 = new Classification(0, 0, new Resolved(AGE_3, false));
        assertEquals("output of age_3", ofAge3.verdict(dawnTo1).reason());
        // keep counts the output age and refuses while AGE_3 is absent, keepWithoutResolved
        // ignores the output, and adding AGE_3's bit to the mask lets the recipe through.
        assertFalse(ofAge3.keep(dawnTo1));
        assertTrue(ofAge3.keepWithoutResolved(dawnTo1));
        assertTrue(ofAge3.keep(dawnTo1 | GateRules.bit(AGE_3)));
        assertTrue(new Classification(GateRules.bit(AGE_1), 0, new Resolved(AGE_1, false)).keep(dawnTo1));
    }

    @Test
    void lootRuleKeepsUnagedDawnAndUnlockedStacksOnly() {
        // The unknown id mob_0 is ignored, and DAWN is in the set although it was not listed.
        Set<AgeId> unlocked = LootAgeRule.ages(List.of("age_1", "mob_0"));
        assertEquals(EnumSet.of(DAWN, AGE_1), unlocked);
        assertTrue(LootAgeRule.keep(null, false, unlocked));
        assertTrue(LootAgeRule.keep(DAWN, false, Set.of()));
        assertTrue(LootAgeRule.keep(AGE_1, false, unlocked));
        assertFalse(LootAgeRule.keep(AGE_2, false, unlocked));
        // With the second argument true the stack is dropped even though it has no age.
        assertFalse(LootAgeRule.keep(null, true, unlocked));
        List<String> loot = new ArrayList<>(List.of("plain", "age_1", "age_2", "off"));
        // filter removes in place and returns how many stacks went: age_2 is not unlocked and off
        // matches the disabled test, so 2 of the 4 are removed.
        assertEquals(2, LootAgeRule.filter(loot, s -> AgeId.byId(s).orElse(null), "off"::equals, unlocked));
        assertEquals(List.of("plain", "age_1"), loot);
    }
}
