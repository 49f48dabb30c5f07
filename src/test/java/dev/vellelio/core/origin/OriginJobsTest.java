/*
 * Runs The Origin end to end in a started host. It covers the gathering that brings players in and
 * wakes the Primordial, and the echo and relic displays. It also covers the phased fight with its
 * altar shield and veil, the debug attack bot and its record file, island offerings after a win,
 * and the locate command. Each test starts a fresh host in a temporary directory, sometimes with
 * config lines, and stop shuts it down. Player messages are captured by diffing host output around
 * an action and keeping only the lines addressed to players.
 */
package dev.vellelio.core.origin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellelio.core.Host;
import dev.vellelio.core.anchor.AnchorSavedData;
import dev.vellelio.core.boss.ArenaAltars;
import dev.vellelio.core.boss.BossRegistry;
import dev.vellelio.core.boss.BossShotsService;
import dev.vellelio.core.boss.PrimordialEntity;
import dev.vellelio.core.ceremony.CeremonyService;

import host.HostServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of [origin], run from the start in the host example. */
class OriginJobsTest {
    /**
     * Config that enables debug commands.
     */
    static final String DEBUG = "[debug]\nallowSimulate = true";

    @TempDir
    Path dir;
    HostServer host;

    @AfterEach
    void stop() {
        if (host != null) {
            host.stop();
        }
    }

    private ServerLevel origin() {
        return OriginService.level(host.server());
    }

    private List<PrimordialEntity> bosses() {
        // Only living Primordials within 100 blocks of the altar count, so a removed or dead boss
        // drops out of the list.
        return origin().getEntities(BossRegistry.PRIMORDIAL.get(), new AABB(OriginArena.ALTAR).inflate(100), e -> e.isAlive());
    }

    /** What the players were told while the lines ran. */
    private List<String> told(String... lines) {
        // Runs each host line in order.
        return toldWhile(() -> List.of(lines).forEach(host::line));
    }

    private List<String> toldWhile(Runnable action) {
        // Output is read before and after the action, so only lines the action produced are
        // returned, and of those only the ones beginning "[to ".
        int from = host.output().size();
        action.run();
        List<String> out = host.output();
        return out.subList(from, out.size()).stream().filter(l -> l.startsWith("[to ")).toList();
    }

    @Test
    void theGatheringBringsThePartyToTheOriginAndWakesThePrimordialForIt() {
        host = Host.start(dir);
        ServerPlayer alice = host.join("Alice");
        ServerPlayer bob = host.join("Bob");
        // The gathering sends both joined players to the same spot in The Origin.
        CeremonyService.startGathering(host.server(), GlobalPos.of(Level.OVERWORLD, BlockPos.ZERO));
        for (ServerPlayer p : List.of(alice, bob)) {
            assertSame(origin(), p.level());
            assertEquals(new BlockPos(0, 35, 81), p.blockPosition());
        }
        // The boss appears on the next tick, scaled for a party of two to an effective pool of 17
        // 000.
        host.tick(1);
        PrimordialEntity boss = bosses().get(0);
        assertEquals(1, bosses().size());
        assertEquals(2, boss.partySize());
        assertEquals(17_000, Math.round(boss.effectivePool()));
        assertEquals(new BlockPos(0, 71, 0), boss.blockPosition());
        // A second summon is refused while the first boss lives, and no second boss appears.
        assertEquals("The Primordial is already awake", OriginService.summon(origin()));
        assertEquals(1, bosses().size());
        // The debug commands are refused without debug.allowSimulate.
        String refused = "Debug command: set debug.allowSimulate = true in vellelio-server.toml";
        // Refused for a player, the message is told to that player; from the console it comes back
        // as command output.
        assertEquals(List.of("[to Alice] " + refused), told(".as Alice vellelio attack"));
        assertEquals(List.of(refused), host.run("vellelio ark grant 0 flora"));
    }

    @Test
    void theNineEchoesAndRelicsAppearOnceAndAreFoundAgainByTheirIds() {
        host = Host.start(dir);
        // Two rounds of 100 ticks: there are nine of each display after the first round and still
        // nine after the second, so none are placed twice.
        for (int round = 0; round < 2; round++) {
            host.tick(100);
            for (String tag : List.of(OriginEchoes.TAG, OriginRelics.TAG)) {
                assertEquals(9, origin().getEntitiesOfClass(Display.ItemDisplay.class, new AABB(OriginArena.ALTAR).inflate(300),
                        d -> d.getTags().contains(tag)).size(), tag);
            }
        }
    }

    @Test
    void theFightScalesHitsChangesPhaseBehindTheAltarShieldAndIsWonWithAShard() {
        // hitCap and veilFactor are set so the damage arithmetic below comes out exact.
        host = Host.start(dir, "[boss]", "hitCap = 100.0", "veilFactor = 0.5");
        ServerPlayer alice = host.join("Alice");
        // The player is sent in, then moved near the altar and made invulnerable so the fight
        // cannot end early.
        OriginAccess.send(alice);
        alice.teleportTo(origin(), 0.5, 65, 6.5, 0, 0);
        alice.setInvulnerable(true);
        assertEquals("summoned", OriginService.summon(origin()));
        host.tick(1);
        PrimordialEntity boss = bosses().get(0);
        // 1000 is 904 after armour, capped at 100, times 1024 / 10000 and the closed veil's 0.5.
        assertTrue(boss.hurt(alice.damageSources().playerAttack(alice), 1000));
        assertEquals(1024 - 5.12, boss.getHealth(), 1e-3);
        host.tick(10);
        boss.hurt(alice.damageSources().playerAttack(alice), 10);
        // The second hit of 10, ten ticks later, takes 6.2 × 0.0512, the same 1024 / 10000 × 0.5
        // scale as the first.
        assertEquals(1024 - 5.12 - 6.2 * 0.0512, boss.getHealth(), 1e-3);

        // Health is set just over 69% so the next big hit crosses into phase two.
        boss.setHealth(1024 * 0.69f + 1);
        host.tick(10);
        assertEquals(List.of("[to Alice] The Primordial: \"Nine lights you carried here. Nine lights I take back.\""),
                toldWhile(() -> boss.hurt(alice.damageSources().playerAttack(alice), 1000)));
        assertEquals(2, boss.phase());
        // The hit stops exactly at 69% rather than going through; the taunt is told once, the
        // phase is 2 and the shield is up.
        assertEquals(1024 * 0.69f, boss.getHealth(), 1e-3);
        assertTrue(boss.shielded());
        host.tick(20);
        // Twenty ticks on, the shielded boss refuses even a hit of 1000.
        assertFalse(boss.hurt(alice.damageSources().playerAttack(alice), 1000));
        // For each altar, the player stands beside it, uses it and waits 61 ticks until it shows
        // ACTIVE; the shield holds until the last altar is done.
        for (BlockPos a : OriginArena.altars()) {
            assertTrue(boss.shielded());
            alice.teleportTo(origin(), a.getX() + 1.5, a.getY(), a.getZ() + 0.5, 0, 0);
            host.line(".use Alice " + a.getX() + " " + a.getY() + " " + a.getZ());
            host.tick(61);
            assertTrue(origin().getBlockState(a).getValue(ArenaAltarBlock.ACTIVE));
        }
        assertFalse(boss.shielded());

        // The same happens at 38%: phase three, a new taunt, and the shield raised again.
        boss.setHealth(1024 * 0.38f + 1);
        host.tick(10);
        assertEquals(List.of("[to Alice] The Primordial: \"Then let the Ages break.\""),
                toldWhile(() -> boss.hurt(alice.damageSources().playerAttack(alice), 1000)));
        assertEquals(3, boss.phase());
        assertTrue(boss.shielded());
        // With the altars completed and 41 ticks passed, a hit with two consecrated shards in the
        // off hand opens the veil and uses up one shard.
        ArenaAltars.completeAll(origin());
        host.tick(41);
        alice.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(BossRegistry.CONSECRATED_SHARD.get(), 2));
        assertFalse(boss.veilOpen());
        assertTrue(boss.hurt(alice.damageSources().playerAttack(alice), 10));
        assertTrue(boss.veilOpen());
        assertEquals(1, alice.getOffhandItem().getCount());

        // A boss read back from its save fires the pack's table.
        CompoundTag saved = new CompoundTag();
        // The saved fields go into a fresh entity, whose shot table is the very object the server
        // holds.
        boss.addAdditionalSaveData(saved);
        PrimordialEntity read = BossRegistry.PRIMORDIAL.get().create(origin());
        read.readAdditionalSaveData(saved);
        assertSame(BossShotsService.table(host.server()), read.shotTable());

        // The fight is not won until the last hit: at health 1 a hit of 1000 records the win, and
        // 61 ticks later the boss is removed and the ark status reports the finale won.
        assertFalse(OriginSavedData.get(host.server()).won());
        boss.setHealth(1);
        host.tick(10);
        boss.hurt(alice.damageSources().playerAttack(alice), 1000);
        assertTrue(OriginSavedData.get(host.server()).won());
        host.tick(61);
        assertTrue(boss.isRemoved());
        assertTrue(host.run("vellelio ark status").get(0).startsWith("Archipelago: awake (finale won)"));
    }

    private JsonObject record() throws Exception {
        // Party 1's record file; each of the three readings below sees the latest fight of that
        // party size.
        return JsonParser.parseString(Files.readString(dir.resolve("logs/vellelio-boss-fight-1.json"))).getAsJsonObject();
    }

    @Test
    void theDebugAttackDrivesAFightToItsRecordFile() throws Exception {
        // effectiveHealth 20 makes the boss weak enough for the bot to kill it in the fight below.
        host = Host.start(dir, DEBUG, "[boss]", "effectiveHealth = 20.0");
        ServerPlayer alice = host.join("Alice");
        // Attacking summons the boss first when none is there.
        assertEquals(List.of("[to Alice] The Primordial is summoned",
                        "[to Alice] Alice attacks The Primordial for up to 2 s; the record goes to logs/vellelio-boss-fight-<party>.json"),
                told(".as Alice vellelio attack 2"));
        // 45 ticks cover the 2 s attack, so the record holds at least 40 ticks and some swings in
        // the first phase.
        host.tick(45);
        JsonObject rec = record();
        assertEquals(1, rec.get("party").getAsInt());
        assertTrue(rec.get("ticks").getAsInt() >= 40, rec.toString());
        assertTrue(rec.getAsJsonArray("phases").get(0).getAsJsonObject().get("swings").getAsInt() > 0, rec.toString());
        // A boss the bot kills is a win.
        told(".as Alice vellelio attack 600");
        // A 600 s attack given 2400 ticks ends in a kill, recorded as won.
        host.tick(2400);
        rec = record();
        assertTrue(rec.get("won").getAsBoolean(), rec.toString());
        // The bot leaves the arena: the boss withdraws, which is no win.
        host.tick(100);
        told(".as Alice vellelio attack 600");
        alice.teleportTo(host.server().overworld(), 0.5, 64, 0.5, 0, 0);
        host.tick(640);
        rec = record();
        assertFalse(rec.get("won").getAsBoolean(), rec.toString());
        assertTrue(bosses().isEmpty());
    }

    @Test
    void afterTheWinTheIslandsTakeTheirFloraCrownFaunaAndWork() {
        host = Host.start(dir, DEBUG);
        ServerPlayer alice = host.join("Alice");
        OriginAccess.send(alice);
        // The island of Age III: its plinth is the block above the top, and the player stands two
        // blocks east of it.
        BlockPos top = OriginArena.islandTop(3);
        String plinth = top.getX() + " " + (top.getY() + 1) + " " + top.getZ();
        alice.teleportTo(origin(), top.getX() + 2.5, top.getY() + 1, top.getZ() + 0.5, 0, 0);
        // Before the win, the plinth only answers that the island sleeps.
        assertEquals(List.of("[to Alice] The island sleeps until The Origin is won."), told(".use Alice " + plinth));
        OriginSavedData.get(host.server()).setWon(true);

        // Flora needs two kinds of sapling: the first oak counts as one of two, a second oak is
        // refused, and birch completes the group.
        assertEquals(List.of("[to Alice] The island waits for two kinds of sapling (one of two)."),
                told(".give Alice minecraft:oak_sapling", ".use Alice " + plinth));
        assertEquals(List.of("[to Alice] The island does not want this."),
                told(".give Alice minecraft:oak_sapling", ".use Alice " + plinth));
        alice.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The offering player is told on the action bar, and everyone in The Origin in chat.
        assertEquals(List.of("[to Alice] The island of Age III has its flora.", "[to Alice] The island of Age III has its flora."),
                told(".give Alice minecraft:birch_sapling", ".use Alice " + plinth));
        assertEquals(List.of("[to Alice] The island of Age III has its crown.", "[to Alice] The island of Age III has its crown."),
                told(".give Alice vellelio:lens_blank", ".use Alice " + plinth));
        // A sheep leashed to the player and standing beside the plinth is taken as fauna when the
        // player uses the plinth with an empty hand.
        Mob sheep = EntityType.SHEEP.create(origin());
        sheep.moveTo(top.getX() + 1.5, top.getY() + 1, top.getZ() + 0.5, 0, 0);
        origin().addFreshEntity(sheep);
        sheep.setLeashedTo(alice, true);
        alice.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(told(".use Alice " + plinth).contains("[to Alice] The island of Age III has its fauna."));
        // A campfire two blocks west of the top is what the check below hears as the island's
        // work.
        host.line(".place Alice " + (top.getX() - 2) + " " + top.getY() + " " + top.getZ() + " minecraft:campfire");
        // The stage templates are not written: each stage counts as grown at once.
        assertEquals(List.of("[to Alice] The island of Age III hears its work.",
                "[to Alice] The island of Age III is whole; its beam rises at the altar.", "Island age_3: work found now"),
                host.run("vellelio ark check 3"));
        // The status entry at index 4 shows age_3 with all four groups done, both saplings given,
        // stage 3 and COMPLETE.
        List<String> status = host.run("vellelio ark status");
        assertTrue(status.get(4).startsWith("  age_3: groups [crown, fauna, flora, work], flora given {minecraft:birch_sapling=1, "
                + "minecraft:oak_sapling=1}, fauna minecraft:sheep, crown done, stage 3, COMPLETE"), status.get(4));

        // grant gives a group without an offering and tells the players in The Origin as well.
        assertEquals(List.of("[to Alice] The island of Age IV has its flora.", "Island age_4: flora granted"),
                host.run("vellelio ark grant 4 flora"));
        // reset takes the island back to no groups, no offerings and stage 0.
        assertEquals(List.of("Island age_3 reset, 0 grown blocks removed"), host.run("vellelio ark reset 3"));
        String after = host.run("vellelio ark status").get(4);
        assertTrue(after.startsWith("  age_3: groups [], flora given {}, fauna -, crown {} of [1], stage 0,"), after);
    }

    @Test
    void locateListsThePacksPlacesWithinTheRadiusNearestFirst() {
        host = Host.start(dir);
        AnchorSavedData anchors = AnchorSavedData.get(host.server());
        // The second value is a tier bitmask: 0b101 is listed as two tiers and 0b1 as one.
        anchors.put(GlobalPos.of(Level.OVERWORLD, new BlockPos(30, 70, 0)), 0b101);
        anchors.put(GlobalPos.of(Level.OVERWORLD, new BlockPos(0, 70, 10)), 0b1);
        // Radius 20 keeps only the anchor 10 blocks out, while the default radius of 512 lists
        // both, nearest first.
        assertEquals(List.of("Pack structures within 20 blocks of 0 0: 1", "   11 m  Sky Anchor (1 tier)  0 71 10"),
                host.run("vellelio locate 20"));
        assertEquals(List.of("Pack structures within 512 blocks of 0 0: 2", "   11 m  Sky Anchor (1 tier)  0 71 10",
                "   31 m  Sky Anchor (2 tiers)  30 71 0"), host.run("vellelio locate"));
        // From the player's spot in The Origin, the search is centred on 0 81 and lists the
        // islands and the altar by distance.
        ServerPlayer alice = host.join("Alice");
        OriginAccess.send(alice);
        assertEquals(List.of("[to Alice] Pack structures within 100 blocks of 0 81: 4", "[to Alice]    41 m  Archipelago island: Age II (stage 0)  -4 65 122",
                "[to Alice]    76 m  Archipelago island: Age I (stage 0)  75 65 96", "[to Alice]    81 m  Origin altar  0 65 0",
                "[to Alice]    83 m  Archipelago island: Age III (stage 0)  -82 65 91"),
                told(".as Alice vellelio locate 100"));
    }
}
