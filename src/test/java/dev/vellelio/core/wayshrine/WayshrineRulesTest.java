/*
 * Checks the rules behind Sky Anchors and Wayshrines without a server: the anchor's tier bitmask
 * helpers, WayshrineData.parse over a map of file ids to parsed JSON, and the WayshrineRules
 * geometry and site tests. files() pairs its arguments into a sorted TreeMap, so parse sees the
 * files in id order. The expected errors come out in that order, and the vellelio forest_ring
 * overrides the other namespace's because it sorts later.
 */
package dev.vellelio.core.wayshrine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.anchor.AnchorRules;
import dev.vellelio.core.anchor.AnchorRules.Status;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/** AnchorRules, WayshrineData.parse and WayshrineRules on their branches. */
class WayshrineRulesTest {

    @Test
    void anchorRulesHoldOneBitPerTierAndAnswerOnlyWithTheAgeAndAnIntactAwakeShrine() {
        // Masks hold one bit per tier. Out-of-range tiers such as 9 or -1 are never held, and
        // with() ignores them.
        assertTrue(AnchorRules.holds(0b1001, 3));
        assertFalse(AnchorRules.holds(0b1001, 1));
        assertFalse(AnchorRules.holds(-1, 9));
        assertFalse(AnchorRules.holds(-1, -1));
        assertEquals(0b1101, AnchorRules.with(0b1001, 2));
        assertEquals(0b1001, AnchorRules.with(0b1001, 9));
        // highest gives -1 for an empty mask and for one whose only bit is 9. For 0b1_0000_0101 it
        // gives 8, and count ignores bit 12.
        assertEquals(-1, AnchorRules.highest(0));
        assertEquals(-1, AnchorRules.highest(1 << 9));
        assertEquals(8, AnchorRules.highest(0b1_0000_0101));
        assertEquals(2, AnchorRules.count(0b11 | 1 << 12));
        // activeMask is zero when either of the first two flags is false; otherwise the third
        // argument limits the tiers, so 2 keeps only bits 0 and 1 of 0b111.
        assertEquals(0, AnchorRules.activeMask(false, true, 9, 0b111));
        assertEquals(0, AnchorRules.activeMask(true, false, 9, 0b111));
        assertEquals(0b011, AnchorRules.activeMask(true, true, 2, 0b111));
        // An awakened count of 0 reads as BROKEN, just as a false shrine flag does. With 3 awake,
        // tier 5 alone sleeps, while adding tier 2 makes the anchor ACTIVE.
        assertEquals(Status.BEFORE_AGE, AnchorRules.status(false, true, 9, 1));
        assertEquals(Status.BROKEN, AnchorRules.status(true, false, 9, 1));
        assertEquals(Status.BROKEN, AnchorRules.status(true, true, 0, 1));
        assertEquals(Status.EMPTY, AnchorRules.status(true, true, 3, 0));
        assertEquals(Status.SLEEPING, AnchorRules.status(true, true, 3, 1 << 5));
        assertEquals(Status.ACTIVE, AnchorRules.status(true, true, 3, 1 << 2 | 1 << 5));
    }

    private static Map<String, JsonElement> files(String... idAndJson) {
        Map<String, JsonElement> out = new TreeMap<>();
        // Arguments alternate between id and JSON text, so they must come in pairs.
        for (int i = 0; i < idAndJson.length; i += 2) out.put(idAndJson[i], JsonParser.parseString(idAndJson[i + 1]));
        return out;
    }

    @Test
    void wayshrineDataParsesOfferingsRitesAndTypesAndReportsEveryBadFile() {
        String form = "\"structure\": \"vellelio:wayshrine/x\", \"multiblock\": \"vellelio:wayshrine/x\"";
        // Offering files from two namespaces merge. "apple" has no namespace and comes back as
        // minecraft:apple, and the age_0 key makes the bad file an error.
        WayshrineData d = WayshrineData.parse(files(
                "vellelio:offerings", "{\"age_1\": \"apple\", \"age_3\": \"vellelio:x\"}",
                "other:offerings", "{\"age_2\": \"vellelio:y\"}",
                "bad:offerings", "{\"age_0\": \"x\"}",
                "vellelio:rite/age_1", "{\"rites\": [{\"type\": \"sky\"}, {\"type\": \"players_praying\", \"min\": 2}]}",
                "vellelio:rite/age_2", "{\"rites\": [{\"type\": \"energy_consume\", \"amount\": 5, \"key\": \"E\"}]}",
                "vellelio:rite/age_0", "{\"rites\": []}",
                "vellelio:rite/age_3", "{}",
                "other:type/forest_ring", "{" + form + ", \"min_age\": \"age_2\"}",
                "vellelio:type/forest_ring", "{" + form + ", \"min_age\": \"age_1\"}",
                "vellelio:type/reef", "{" + form + ", \"min_age\": \"age_5\", \"light_key\": \"R\", \"ruin_beam\": \"#102030\"}",
                "vellelio:type/Bad", "{}",
                "vellelio:type/a", "{\"multiblock\": \"x\", \"min_age\": \"age_1\"}",
                "vellelio:type/b", "{" + form + ", \"min_age\": \"age_0\"}",
                "vellelio:type/c", "{" + form + ", \"min_age\": \"age_1\", \"light_key\": \"_\"}",
                "vellelio:type/d", "{" + form + ", \"min_age\": \"age_1\", \"ruin_beam\": \"blue\"}",
                "vellelio:type/e", "[]",
                "vellelio:notes", "{}"));
        // Each bad file yields one line of the form id, colon, reason, in id order.
        assertEquals(List.of("bad:offerings: offering key 'age_0' is not age_1..age_9",
                "vellelio:rite/age_0: rite file name 'age_0' is not age_1..age_9",
                "vellelio:rite/age_2: rite type 'energy_consume' is not used at Wayshrines",
                "vellelio:rite/age_3: 'rites' must be an array",
                "vellelio:type/Bad: type id 'Bad' must be [a-z0-9_]",
                "vellelio:type/a: 'structure' is required",
                "vellelio:type/b: 'min_age' age_0 is not age_1..age_9",
                "vellelio:type/c: 'light_key' must be one character other than 0 and _",
                "vellelio:type/d: 'ruin_beam' is not #RRGGBB",
                "vellelio:type/e: not a JSON object"), d.errors());
        // An unknown file name only warns, and so does the later forest_ring type that replaces
        // the other namespace's definition.
        assertEquals(List.of("vellelio:notes: unknown Wayshrine data file, ignored",
                "vellelio:type/forest_ring overrides an earlier definition of type forest_ring"), d.warnings());
        assertEquals(Map.of("age_1", "minecraft:apple", "age_2", "vellelio:y", "age_3", "vellelio:x"), d.offerings());
        // Without light_key and ruin_beam, forest_ring gets 'L' and 0xD8E6F0. Reef's "#102030"
        // parses to 0x102030.
        assertEquals(new WayshrineData.Type("forest_ring", "vellelio:wayshrine/x", "vellelio:wayshrine/x", AgeId.AGE_1, 'L', 0xD8E6F0),
                d.type("forest_ring").orElseThrow());
        assertEquals(new WayshrineData.Type("reef", "vellelio:wayshrine/x", "vellelio:wayshrine/x", AgeId.AGE_5, 'R', 0x102030),
                d.type("reef").orElseThrow());
        // AGE_4 has no offering of its own and gets age_3's; DAWN gets none.
        assertEquals(Optional.of("vellelio:x"), d.offeringFor(AgeId.AGE_4));
        assertEquals(Optional.empty(), d.offeringFor(AgeId.DAWN));
        // The age_2 rite file failed, yet AGE_2 yields two rites, the count in age_1's file; AGE_0
        // yields none.
        assertEquals(2, d.ritesFor(AgeId.AGE_2).size());
        assertEquals(List.of(), d.ritesFor(AgeId.AGE_0));
    }

    @Test
    void wayshrineRulesWalkTheRayJudgeTheGroundAndTheWorldsAge() {
        // Both points lie 300 blocks from the start along the given angle: 0,0 at angle 0 goes to
        // 300,0, and 10,20 at pi/2 goes to 10,320.
        assertArrayEquals(new int[] {300, 0}, WayshrineRules.tutorialPoint(0, 0, 0, 0, 0));
        assertArrayEquals(new int[] {10, 320}, WayshrineRules.tutorialPoint(10, 20, Math.PI / 2, 10, 1));
        // A world counts as fresh only while its age is strictly below FRESH_TICKS.
        assertTrue(WayshrineRules.tutorialWorldFresh(WayshrineRules.FRESH_TICKS - 1));
        assertFalse(WayshrineRules.tutorialWorldFresh(WayshrineRules.FRESH_TICKS));
        // fitSite takes sampled ground heights: a spread of 3 fits and a spread of 4 does not, and
        // an empty sample list fails, as does a single sample with the flag set.
        assertTrue(WayshrineRules.fitSite(new int[] {64, 67, 65}, false));
        assertFalse(WayshrineRules.fitSite(new int[] {64, 68}, false));
        assertFalse(WayshrineRules.fitSite(new int[] {64}, true));
        assertFalse(WayshrineRules.fitSite(new int[0], false));
        // floorY is the lowest of the sampled heights.
        assertEquals(63, WayshrineRules.floorY(new int[] {65, 63, 64}));
    }
}
