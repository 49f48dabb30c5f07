/*
 * Unit tests for the shrine's static rules with fixed sets and numbers. They cover which Age is
 * highest and which tier is current, what blocks the Gathering and in what priority, how prayer
 * time and progress bars scale, how tally requirements are parsed or rejected, and how blessing
 * sources reach points and combine their masks.
 */
package dev.vellelio.core.shrine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.shrine.BlessingSources.Kind;
import dev.vellelio.core.shrine.BlessingSources.Source;
import dev.vellelio.core.shrine.ShrineRules.GatheringBlock;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The shrine's pure rules: Ages and tiers, the Gathering's blockers, the prayer; tally requirements; blessing sources. */
class ShrineRulesTest {
    /**
     * The nine relic tiers, 0 to 8.
     */
    private static final Set<Integer> ALL_RELICS = Set.of(0, 1, 2, 3, 4, 5, 6, 7, 8);

    @Test
    void agesTiersAndThePrayer() {
        // An empty set counts as Dawn.
        assertEquals(AgeId.DAWN, ShrineRules.highest(Set.of()));
        assertEquals(AgeId.AGE_3, ShrineRules.highest(Set.of(AgeId.AGE_0, AgeId.AGE_3)));
        assertEquals(0, ShrineRules.awakened(Set.of()));
        // awakened is 0 for Age 0 and 9 for Age 9.
        assertEquals(0, ShrineRules.awakened(Set.of(AgeId.AGE_0)));
        assertEquals(9, ShrineRules.awakened(Set.of(AgeId.AGE_9)));
        // Tiers exist only from Age 0 to Age 8; Dawn and Age 9 have none.
        assertEquals(Optional.empty(), ShrineRules.currentTier(Set.of(AgeId.DAWN)));
        assertEquals(Optional.of(0), ShrineRules.currentTier(Set.of(AgeId.AGE_0)));
        assertEquals(Optional.of(8), ShrineRules.currentTier(Set.of(AgeId.AGE_8)));
        assertEquals(Optional.empty(), ShrineRules.currentTier(Set.of(AgeId.AGE_9)));
        // For 0, 1, 3 and 4 players the chorus needed is 1, 1, 2 and 2.
        assertEquals(List.of(1, 1, 2, 2), List.of(ShrineRules.gatheringChorus(0), ShrineRules.gatheringChorus(1),
                ShrineRules.gatheringChorus(3), ShrineRules.gatheringChorus(4)));
        // The 1200 target falls to 600 at 2 and never drops below the floor of 40, as at 100.
        assertEquals(List.of(1200, 600, 40), List.of(ShrineRules.prayerTarget(1200, 40, 0),
                ShrineRules.prayerTarget(1200, 40, 2), ShrineRules.prayerTarget(1200, 40, 100)));
        assertEquals(List.of(6, 3, 0), List.of(ShrineRules.stepProgress(5, 1), ShrineRules.stepProgress(5, 0),
                ShrineRules.stepProgress(1, 0)));
        // Bars are 4 wide: 5 of 10 fills half, values above the maximum fill it all, and a zero
        // maximum counts as full.
        assertEquals(List.of("□□□□", "■■□□", "■■■■", "■■■■"), List.of(ShrineRules.bar(0, 10, 4), ShrineRules.bar(5, 10, 4),
                ShrineRules.bar(20, 10, 4), ShrineRules.bar(0, 0, 4)));
    }

    @Test
    void whatBlocksTheGathering() {
        Set<AgeId> nine = Set.of(AgeId.AGE_9);
        // Without Age 9, NOT_SINGULARITY comes first; with it, BROKEN outranks MAINTENANCE, which
        // outranks DONE, as the boolean flags show.
        assertEquals(Optional.of(GatheringBlock.NOT_SINGULARITY),
                ShrineRules.gatheringBlock(Set.of(AgeId.AGE_8), false, false, true, ALL_RELICS, Set.of()));
        assertEquals(Optional.of(GatheringBlock.BROKEN), ShrineRules.gatheringBlock(nine, true, true, false, Set.of(), Set.of()));
        assertEquals(Optional.of(GatheringBlock.MAINTENANCE), ShrineRules.gatheringBlock(nine, true, true, true, Set.of(), Set.of()));
        assertEquals(Optional.of(GatheringBlock.DONE), ShrineRules.gatheringBlock(nine, true, false, true, Set.of(), Set.of()));
        assertEquals(Optional.of(GatheringBlock.RELIC_LENT),
                ShrineRules.gatheringBlock(nine, false, false, true, Set.of(0, 1, 2, 4, 5, 6, 7, 8), Set.of(3)));
        // Relic 0 being absent outranks relic 3 being lent.
        assertEquals(Optional.of(GatheringBlock.RELIC_MISSING),
                ShrineRules.gatheringBlock(nine, false, false, true, Set.of(1, 2, 3, 4, 5, 6, 7, 8), Set.of(3)));
        assertEquals(Optional.empty(), ShrineRules.gatheringBlock(nine, false, false, true, ALL_RELICS, Set.of()));
        // The first gap in 0..8 is returned, so 4 comes before 6, 7 and 8.
        assertEquals(Optional.of(4), ShrineRules.firstMissingRelic(Set.of(0, 1, 2, 3, 5)));
        assertEquals(Optional.empty(), ShrineRules.firstMissingRelic(ALL_RELICS));
    }

    private static TallyRequirement tally(String json) {
        return TallyRequirement.parse("age_2", JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    void tallyRequirementsParse() {
        // An item without a namespace gains minecraft:, and the age defaults to the one passed to
        // parse.
        assertEquals(new TallyRequirement(Optional.of("minecraft:iron_ingot"), Optional.empty(), 16, "age_2"),
                tally("{\"item\": \"iron_ingot\", \"count\": 16}"));
        // A tag's leading # is dropped, and an explicit age overrides the default.
        assertEquals(new TallyRequirement(Optional.empty(), Optional.of("c:ingots"), 1, "dawn"),
                tally("{\"tag\": \"#c:ingots\", \"count\": 1, \"age\": \"dawn\"}"));
        // Each is rejected: both item and tag, neither, no count, count 0, an unknown age, and an
        // id that is not a resource location.
        for (String bad : List.of("{\"item\": \"a:b\", \"tag\": \"c:d\", \"count\": 1}", "{\"count\": 1}", "{\"item\": \"a:b\"}",
                "{\"item\": \"a:b\", \"count\": 0}", "{\"item\": \"a:b\", \"count\": 1, \"age\": \"age_10\"}",
                "{\"item\": \"Not An Id\", \"count\": 1}")) {
            assertThrows(IllegalArgumentException.class, () -> tally(bad), bad);
        }
    }

    @Test
    void blessingSources() {
        // The heart has radius 10 and mask 0b111 at the origin; the anchor sits 15 blocks east
        // with mask 0b1000; the wayshrine has radius 50 but an empty mask.
        Source heart = new Source(Kind.HEART, "minecraft:overworld", 0, 64, 0, 10, 0b111, true);
        Source anchor = new Source(Kind.ANCHOR, "minecraft:overworld", 15, 64, 0, 10, 0b1000, false);
        Source empty = new Source(Kind.WAYSHRINE, "minecraft:overworld", 0, 64, 0, 50, 0, true);
        // The point 10.5, 64.5, 0.5 is exactly 10 from the heart's block centre and counts; 11
        // lies beyond it.
        assertTrue(heart.reaches("minecraft:overworld", 10.5, 64.5, 0.5));
        assertFalse(heart.reaches("minecraft:overworld", 11, 64.5, 0.5));
        assertFalse(heart.reaches("minecraft:the_nether", 0.5, 64.5, 0.5));
        // allTiers sets the low bits, clamped to the nine tiers: -1 and 0 give 0, 3 gives 7 and 12
        // gives 511.
        assertEquals(List.of(0, 0, 7, 511), List.of(BlessingSources.allTiers(-1), BlessingSources.allTiers(0),
                BlessingSources.allTiers(3), BlessingSources.allTiers(12)));
        List<Source> all = List.of(heart, anchor, empty);
        // At x 10 both heart and anchor reach, combining 0b111 and 0b1000; the wayshrine adds
        // nothing; at x 40 no source reaches.
        assertEquals(0b1111, BlessingSources.mask(all, "minecraft:overworld", 10, 64, 0));
        assertEquals(0b111, BlessingSources.mask(all, "minecraft:overworld", 0, 64, 0));
        assertEquals(0, BlessingSources.mask(all, "minecraft:overworld", 40, 64, 0));
        // At x 25 only the anchor reaches, and its last flag is false, so there is no sanctuary.
        assertTrue(BlessingSources.sanctuaryAt(List.of(heart, anchor), "minecraft:overworld", 0, 64, 0));
        assertFalse(BlessingSources.sanctuaryAt(List.of(heart, anchor), "minecraft:overworld", 25, 64, 0));
        // Nothing is in force when the first flag is false or the count is 0; with 2, the heart's
        // mask is cut to 0b11, and sources left with an empty mask drop out.
        assertEquals(List.of(), BlessingSources.inForce(false, 9, all));
        assertEquals(List.of(), BlessingSources.inForce(true, 0, all));
        assertEquals(List.of(new Source(Kind.HEART, "minecraft:overworld", 0, 64, 0, 10, 0b11, true)),
                BlessingSources.inForce(true, 2, all));
    }
}
