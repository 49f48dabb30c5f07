/*
 * Drives Wayshrines and Sky Anchors end to end on an in-process HostServer in a temporary
 * directory, typing console lines and reading back what players are told. Each test calls start()
 * first: it boots the host with simulation allowed and a short prayer time, joins Alice and Bob,
 * and builds the forest-ring core at 0 64 0 with its four stone bricks and storm glass. The
 * helpers split host output on the "[to " prefix: told() keeps the player messages a batch of
 * lines produced, and run() keeps only console replies. The host is stopped after every test.
 */
package dev.vellelio.core.wayshrine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellelio.core.Host;
import dev.vellelio.core.anchor.AnchorRegistry;
import dev.vellelio.core.anchor.BlessingShardItem;
import dev.vellelio.core.shrine.BlessingIndex;
import dev.vellelio.core.shrine.BlessingSources;

import host.HostServer;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of [wayshrine], run from the start in the host example: a Forest Ring core at 0 64 0, a Sky Anchor at 10 64 10. */
class WayshrineJobsTest {
    /**
     * JUnit gives each test a fresh directory, so saved world state does not carry over between
     * tests.
     */
    @TempDir
    Path dir;
    HostServer host;

    @AfterEach
    void stop() {
        // host stays null when a test fails before start() runs, hence the guard.
        if (host != null) {
            host.stop();
        }
    }

    /** Alice (by the core) and Bob join; the typed core stands with its ring (four stone bricks and the storm glass light). */
    private ServerPlayer start() {
        // At 20 ticks a second, a four-second prayer matches the "prayer 0/80" that the status
        // test expects. allowSimulate lets the tests use "vellelio ages simulate grant".
        host = Host.start(dir, "[debug]", "allowSimulate = true", "[shrine]", "wayshrinePrayerSeconds = 4");
        ServerPlayer alice = host.join("Alice", new BlockPos(0, 64, 2));
        host.join("Bob", new BlockPos(0, 64, -2));
        host.line(".setblock 0 64 0 vellelio:wayshrine_core {type:forest_ring}");
        for (String at : List.of("1 64 0", "-1 64 0", "0 64 1", "0 64 -1")) {
            host.line(".place Alice " + at + " minecraft:stone_bricks");
        }
        host.line(".place Alice -1 64 -1 vellelio:storm_glass");
        host.tick(2);
        return alice;
    }

    /** Lines run, and what the players were told meanwhile. */
    private List<String> told(String... lines) {
        // Output is one list that keeps growing, so its size before the lines run marks where this
        // batch's lines start.
        int from = host.output().size();
        for (String l : lines) host.line(l);
        List<String> out = host.output();
        // Only lines starting with "[to " are messages to players; console replies are dropped.
        return out.subList(from, out.size()).stream().filter(l -> l.startsWith("[to ")).toList();
    }

    /** Console lines of a command, without what players are told. */
    private String run(String command) {
        // This is the reverse of told(): messages to players are dropped and the console lines are
        // joined with newlines.
        return String.join("\n", host.run(command).stream().filter(l -> !l.startsWith("[to ")).toList());
    }

    private List<ItemEntity> items(BlockPos at) {
        // Counts items within two blocks of the given block; the tests use it to count dropped
        // stones and shards.
        return host.server().overworld().getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(2));
    }

    /** Alice and Bob, sneaking with empty hands, pray every 8 ticks until something else than the prayer's bar is said. */
    private List<String> pray() {
        // There are at most 50 rounds of 8 ticks, 400 ticks in all. In each round both players use
        // the core and then time passes. The loop stops at the first round with a message
        // containing "burns" or "Wayshrine" and returns every told line collected, including that
        // one; if no such message comes, it returns all lines after the last round.
        List<String> all = new java.util.ArrayList<>();
        for (int t = 0; t < 400; t += 8) {
            List<String> lines = told(".use Alice 0 64 0", ".use Bob 0 64 0", ".tick 8");
            all.addAll(lines);
            if (lines.stream().anyMatch(l -> l.contains("burns") || l.contains("Wayshrine"))) return all;
        }
        return all;
    }

    @Test
    void theAgesOfferingThePrayersAndTheRitesLightTheWayshrineAndItsStoneDropsOnce() {
        ServerPlayer alice = start();
        host.line(".give Alice vellelio:meteoric_iron_chunk");
        host.join("Carol", new BlockPos(2, 64, 0));
        host.line(".give Carol minecraft:iron_ingot");
        // Before age_1 is granted, the core refuses the offering outright.
        assertEquals(List.of("[to Alice] This Wayshrine waits for a later Age."), told(".use Alice 0 64 0"));
        host.run("vellelio ages simulate grant age_1");
        // Carol's iron ingot is refused and the wanted item is named. Alice's chunk is then laid
        // down and leaves her hand.
        assertEquals(List.of("[to Carol] The Wayshrine does not want this; it asks for Meteoric Iron Chunk."), told(".use Carol 0 64 0"));
        assertEquals(List.of("[to Alice] Meteoric Iron Chunk lies before the core.",
                "[to Alice] The Wayshrine hears prayers only at night, under an open, clear sky."), told(".use Alice 0 64 0"));
        assertTrue(alice.getMainHandItem().isEmpty());
        // Sneaking alone does not help by day; the prayer still asks for night and a clear sky.
        told(".sneak Alice on", ".sneak Bob on", ".tick 1");
        assertEquals(List.of("[to Alice] The Wayshrine hears prayers only at night, under an open, clear sky."), told(".use Alice 0 64 0"));
        // Time 18000 falls at night, so the prayers in pray() can count.
        host.line(".time 18000");
        List<String> said = pray();
        // The prayer bar starts "Two pray" while both players pray, and the Forest Ring burning
        // ends the loop.
        assertTrue(said.stream().anyMatch(l -> l.startsWith("[to Alice] Two pray ■")), said.toString());
        assertTrue(said.contains("[to Alice] The Forest Ring burns."), said.toString());
        assertTrue(run("vellelio wayshrine status 0 64 0").contains("Offering: none"));
        // The list line records the lit age and that the stone was given, and exactly one item
        // lies by the core.
        assertEquals("forest_ring at 0, 64, 0 in minecraft:overworld: lit, intact, lit in age_1, stone given",
                host.run("vellelio wayshrine list").get(1));
        assertEquals(1, items(BlockPos.ZERO.atY(64)).size());
        assertEquals("forest_ring", WayshrineStoneItem.typeOf(items(BlockPos.ZERO.atY(64)).get(0).getItem()));
        // After a plain reset and a relight there is still one item, so the stone drops only once.
        host.run("vellelio wayshrine reset 0 64 0");
        assertEquals("Wayshrine at 0, 64, 0 lit", run("vellelio wayshrine light 0 64 0"));
        assertEquals(1, items(BlockPos.ZERO.atY(64)).size());
    }

    @Test
    void aSneakingLeftClickWithAnEmptyHandTakesTheOfferingBack() {
        ServerPlayer alice = start();
        host.run("vellelio ages simulate grant age_1");
        told(".give Alice vellelio:meteoric_iron_chunk", ".use Alice 0 64 0");
        // A sneaking hit with an empty hand puts the offering back in Alice's main hand and clears
        // it from the core.
        assertEquals(List.of("[to Alice] You take Meteoric Iron Chunk back."), told(".sneak Alice on", ".hit Alice 0 64 0"));
        assertEquals("1 vellelio:meteoric_iron_chunk", alice.getMainHandItem().toString());
        assertTrue(run("vellelio wayshrine status 0 64 0").contains("Offering: none"));
    }

    @Test
    void theWayshrineCommandsPrintTheirLines() {
        start();
        // In a fresh world there is one known Wayshrine in phase restored, and no tutorial has
        // been placed.
        assertEquals(List.of("Wayshrines: 1 known, tutorial not placed, cache 0",
                "forest_ring at 0, 64, 0 in minecraft:overworld: restored, intact"), host.run("vellelio wayshrine list"));
        assertEquals(List.of("Wayshrine forest_ring at 0, 64, 0: phase restored, intact true, facing north, min age_1, multiblock vellelio:wayshrine/forest_ring",
                "Form: stands, rotation NONE", "Offering: none; wanted in dawn: none",
                "Rites not done: []; prayer 0/80 with 0 praying",
                "Record: lit in -, stone given false, carries blessings false within 8"), host.run("vellelio wayshrine status"));
        // Lighting is refused before age_1 and accepted after it.
        assertEquals("This Wayshrine waits for a later Age.", run("vellelio wayshrine light 0 64 0"));
        host.run("vellelio ages simulate grant age_1");
        assertEquals("Wayshrine at 0, 64, 0 lit", run("vellelio wayshrine light 0 64 0"));
        // The "stone" argument re-arms the drop, so the stone command then drops a second item
        // beside the one given when the core was lit above.
        assertEquals("Wayshrine at 0, 64, 0 reset; its stone can drop again", run("vellelio wayshrine reset 0 64 0 stone"));
        assertTrue(run("vellelio wayshrine list").endsWith("restored, intact"));
        assertEquals("Wayshrine Stone of forest_ring dropped at 0, 65, 0", run("vellelio wayshrine stone 0 64 0"));
        assertEquals(2, items(BlockPos.ZERO.atY(64)).size());
        // Only prefixes are compared; the text after "(" is not checked.
        assertTrue(run("vellelio wayshrine locate forest_ring").startsWith("No forest_ring within 100 chunks ("));
        assertTrue(run("vellelio wayshrine census").startsWith("Wayshrine census: seed 0, spacing shipped, spawn 0, 64, 0, 0 ground Wayshrines within 4000 blocks {} ("));
        // The reply is the same with or without "here": the test world has no fitting site or
        // template.
        assertEquals("No tutorial Wayshrine placed (no fit site, or the template is missing)", run("vellelio wayshrine tutorial"));
        assertEquals("No tutorial Wayshrine placed (no fit site, or the template is missing)", run("vellelio wayshrine tutorial here"));
    }

    @Test
    void aSkyAnchorHoldsOneShardPerTierGivesTheHighestBackDropsThemWhenBrokenAndWakesInAgeSeven() {
        start();
        host.line(".place Alice 10 64 10 vellelio:sky_anchor");
        // Alice inserts a tier-0 shard, then one of her two tier-3 shards; her next use with the
        // remaining tier-3 shard is refused, since each tier fits only once.
        told(".give Alice vellelio:blessing_shard[vellelio:tier=0]", ".use Alice 10 64 10",
                ".give Alice vellelio:blessing_shard[vellelio:tier=3] 2", ".use Alice 10 64 10");
        assertEquals(List.of("[to Alice] The anchor already holds a shard of this tier."), told(".use Alice 10 64 10"));
        host.line(".give Bob vellelio:blessing_shard[vellelio:tier=5]");
        // Bob's first use inserts tier 5. His second, with an empty hand, takes the highest tier
        // back, so he holds the tier-5 shard again.
        host.line(".use Bob 10 64 10");
        host.line(".use Bob 10 64 10");
        assertEquals(5, BlessingShardItem.tier(host.player("Bob").getMainHandItem()));
        // Before age 7 the anchor holds tiers 0 and 3, but none of them is in force.
        assertEquals(List.of("Sky Anchors: 1, Space Age closed, radius 64",
                "  minecraft:overworld 10, 64, 10: shards 0, 3, in force none (BEFORE_AGE)"), host.run("vellelio anchor list"));
        shrineOfSevenRings();
        assertEquals(List.of("Sky Anchor at minecraft:overworld 10, 64, 10: shards 0, 3, awakened 0, 1, 2, 3, 4, 5, 6, shrine intact, Space Age open",
                "  ACTIVE: in force 0, 3 [sanctuary, tier_3], Hearthward yes, radius 64"), host.run("vellelio anchor status 10 64 10"));
        // Breaking the anchor drops exactly the shards it held, tiers 0 and 3, and removes it from
        // the list.
        host.line(".break Alice 10 64 10");
        assertEquals(List.of(0, 3), items(new BlockPos(10, 64, 10)).stream()
                .filter(e -> e.getItem().is(AnchorRegistry.BLESSING_SHARD.get()))
                .map(e -> BlessingShardItem.tier(e.getItem())).sorted().toList());
        assertEquals(List.of("Sky Anchors: 0, Space Age open, radius 64"), host.run("vellelio anchor list"));
    }

    /** Age 7 and a shrine heart at 40 64 40 with its rings 0..6 standing. */
    private void shrineOfSevenRings() {
        // Bricks at distances 1..7 along the four axes make rings 0..6. Granting age_7 and ticking
        // 40 times brings the status to all seven awakened and the Space Age open.
        host.line(".place Alice 40 64 40 vellelio:shrine_heart");
        for (int d = 1; d <= 7; d++) {
            for (int[] o : new int[][] {{d, 0}, {-d, 0}, {0, d}, {0, -d}}) {
                host.line(".place Alice " + (40 + o[0]) + " 64 " + (40 + o[1]) + " minecraft:stone_bricks");
            }
        }
        host.run("vellelio ages simulate grant age_7");
        host.tick(40);
    }

    @Test
    void aLitWayshrineAndAnActiveAnchorAreBlessingSources() {
        start();
        host.line(".place Alice 10 64 10 vellelio:sky_anchor");
        told(".give Alice vellelio:blessing_shard[vellelio:tier=2]", ".use Alice 10 64 10");
        shrineOfSevenRings();
        host.run("vellelio wayshrine light 0 64 0");
        // tierMask 127 has bits 0..6 set for the heart and the lit Wayshrine, while the anchor
        // with only tier 2 gives 4, that is 1 << 2.
        assertEquals(List.of("HEART 40,64,40 127", "ANCHOR 10,64,10 4", "WAYSHRINE 0,64,0 127"),
                BlessingIndex.current(host.server()).stream().map(s -> s.kind() + " " + s.x() + "," + s.y() + "," + s.z()
                        + " " + s.tierMask()).toList());
    }
}
