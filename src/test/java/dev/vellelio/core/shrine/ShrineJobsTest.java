/*
 * Integration tests that run the shrine on a started host server driven by text commands: players
 * join, blocks are placed and used, time is ticked, and the tests read what players were told from
 * the host's output. Helpers build the heart, the rings, the plinths and the tally chutes in a
 * fixed order. pray repeats player uses and ticks until a message other than the progress bar
 * appears or the Gathering is held. Client state (the modonomicon flag and the local player) is
 * set by some tests and reset after each one, when the server is also stopped.
 */
package dev.vellelio.core.shrine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.enviouse.progressivestages.common.api.ProgressiveStagesAPI;
import com.enviouse.progressivestages.common.api.StageId;
import com.klikli_dev.modonomicon.client.render.MultiblockPreviewRenderer;

import dev.vellelio.core.Host;
import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.proof.ProofRegistry;
import dev.vellelio.core.proof.TallyService;
import dev.vellelio.core.proof.TallyTrigger;

import host.HostServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of [shrine], run from the start in the host example: Alice stands by a heart at 0 0 0. */
class ShrineJobsTest {
    /**
     * Each test gets a fresh temporary directory for the host's world and config.
     */
    @TempDir
    Path dir;
    HostServer host;

    @AfterEach
    void stop() {
        // The client player and the mod flag are static and outlive the test, so they are reset
        // here for the next one.
        Minecraft.getInstance().player = null;
        ModList.get().setLoaded("modonomicon", false);
        // host is still null if a test failed before start ran.
        if (host != null) {
            host.stop();
        }
    }

    /** Alice joins, reaches Age 0 and places the heart. */
    private ServerPlayer start(String... toml) {
        host = Host.start(dir, toml);
        ServerPlayer alice = host.join("Alice");
        // Age 0 is granted before the heart is placed; the single tick lets the server process the
        // placement.
        host.run("vellelio stage grant Alice age_0");
        host.line(".place Alice 0 0 0 vellelio:shrine_heart");
        host.tick(1);
        return alice;
    }

    /** Lines run, and what the players were told meanwhile. */
    private List<String> told(String... lines) {
        // Noting the output size first means only lines produced by these commands are returned;
        // lines without the "[to " prefix are dropped.
        int from = host.output().size();
        for (String l : lines) host.line(l);
        List<String> out = host.output();
        return out.subList(from, out.size()).stream().filter(l -> l.startsWith("[to ")).toList();
    }

    /** The four stone bricks of ring r: r+1 blocks from the heart in the four directions. */
    private void ring(int r) {
        // Ring r sits r+1 blocks out on each axis, so ring 0 is the four blocks next to the heart
        // and the last ring, index 8, sits 9 out, which the break at 9 0 0 later relies on.
        for (String at : List.of(r + 1 + " 0 0", -r - 1 + " 0 0", "0 0 " + (r + 1), "0 0 " + (-r - 1))) {
            host.line(".place Alice " + at + " minecraft:stone_bricks");
        }
    }

    /**
     * The players pray (each uses the heart every 8 ticks) until the shrine says something else than the prayer's bar
     * (that line) or the Gathering is held ("").
     */
    private String pray(String... players) {
        // The loop is bounded at 3000 ticks in steps of 8, so a prayer that never ends returns ""
        // rather than looping forever; the gathered flag also ends it early.
        for (int t = 0; t < 3000 && !ShrineSavedData.get(host.server()).gathered(); t += 8) {
            List<String> lines = told(List.of(players).stream().map(p -> ".use " + p + " 0 0 0").toArray(String[]::new));
            // Copied because Stream.toList returns an unmodifiable list.
            lines = new ArrayList<>(lines);
            lines.addAll(told(".tick 8"));
            for (String l : lines) {
                // Progress-bar lines contain the filled or empty square and are skipped; the first
                // other line naming the shrine, the Gathering or a relic is the answer.
                if (!l.contains("■") && !l.contains("□") && (l.contains("shrine") || l.contains("Gathering") || l.contains("relic"))) {
                    return l;
                }
            }
        }
        return "";
    }

    /** Tier t's ring, its offering on a plinth at (t-4, 1, 2), its tally fed to the chute at 3 0 3, then the prayer. */
    private String awaken(int t) {
        // Tier t's plinth goes at x t-4, so tier 0's is at -4 1 2 and tier 8's at 4 1 2; the
        // caller must already have placed the chute at 3 0 3.
        ShrineData d = ShrineService.data();
        TallyRequirement req = d.tallyFor(t).orElseThrow();
        ring(t);
        told(".place Alice " + (t - 4) + " 1 2 vellelio:offering_plinth", ".give Alice " + d.offeringFor(t).orElseThrow(),
                ".use Alice " + (t - 4) + " 1 2", ".give Alice " + req.item().orElseThrow() + " " + req.count(), ".use Alice 3 0 3");
        return pray("Alice");
    }

    @Test
    void usingTheHeartNamesTheFirstIncompleteRingAndSendsItsPreview() {
        // Marks modonomicon as loaded so the heart's preview can be read back through its
        // renderer.
        ModList.get().setLoaded("modonomicon", true);
        start();
        host.line(".place Alice 1 0 0 minecraft:stone_bricks");
        // Only one of ring 0's four blocks is placed, so three are lacking.
        assertEquals(List.of("[to Alice] Ring one of the shrine lies in ruins; it lacks three block(s)."), told(".use Alice 0 0 0"));
        assertEquals(ResourceLocation.parse("vellelio:shrine/ring_0"), MultiblockPreviewRenderer.getMultiblock().getId());
        assertEquals(BlockPos.ZERO, MultiblockPreviewRenderer.getAnchor());
        ring(0);
        // The ticks let the shrine register the finished ring before the next use asks for the
        // offering.
        assertEquals(List.of("[to Alice] The shrine asks for Bucket on an offering plinth near the heart."), told(".tick 20", ".use Alice 0 0 0"));
    }

    @Test
    void theOfferingTheProofTheRitesAndThePrayerAwakenTheTierAndGrantItsAge() {
        ServerPlayer alice = start();
        ring(0);
        host.line(".place Alice 1 0 1 vellelio:offering_plinth");
        host.line(".place Alice 3 0 3 vellelio:tally_chute");
        host.line(".give Alice minecraft:iron_ingot 10");
        // A wrong item is refused, and the stack of ten stays in hand.
        assertEquals(List.of("[to Alice] The shrine does not want this; it asks for Bucket."), told(".use Alice 1 0 1"));
        assertEquals(10, alice.getMainHandItem().getCount());
        // The ten ingots go into the chute, counting 10 of the 16 needed.
        host.line(".use Alice 3 0 3");
        assertEquals(List.of("[to Alice] Bucket lies on the plinth."), told(".give Alice minecraft:bucket", ".use Alice 1 0 1"));
        assertTrue(alice.getMainHandItem().isEmpty());
        // Only an empty hand takes the offering back.
        told(".give Alice minecraft:iron_ingot 6", ".use Alice 1 0 1");
        // The hand holds ingots, so the bucket stays on the plinth.
        assertTrue(((OfferingPlinthBlockEntity) host.server().overworld().getBlockEntity(new BlockPos(1, 0, 1))).item().is(Items.BUCKET));
        assertEquals("[to Alice] The shrine asks for proof: 16 Iron Ingot counted since Age 0 (10 so far).", pray("Alice"));
        // The six remaining ingots bring the count to 16; the prayer then stops on the night and
        // sky rule.
        told(".use Alice 3 0 3", ".tick 20");
        assertEquals("[to Alice] The shrine hears prayers only at night, under an open, clear sky.", pray("Alice"));
        // 18000 puts the world at night.
        host.line(".time 18000");
        // Bob, still at Dawn with his own proof, prays along and is given every Age up to the tier's.
        ServerPlayer bob = host.join("Bob");
        host.run("vellelio stage revoke Bob age_0"); // given the world's Ages on joining
        told(".place Bob -3 0 -3 vellelio:tally_chute", ".give Bob minecraft:iron_ingot 16", ".use Bob -3 0 -3");
        assertEquals("[to Alice] The shrine awakens: Age I begins.", pray("Alice", "Bob"));
        assertTrue(ProgressiveStagesAPI.hasStage(alice, StageId.of("age_1")));
        assertTrue(ProgressiveStagesAPI.hasStage(bob, StageId.of("age_0")) && ProgressiveStagesAPI.hasStage(bob, StageId.of("age_1")));
        assertTrue(AgeService.state(host.server()).snapshot().unlocked().contains(AgeId.AGE_1));
        // Exactly one relic is recorded: the bucket at the tier 0 plinth, not lent.
        assertEquals(List.of(new ShrineSavedData.Relic(new BlockPos(1, 0, 1), 0, "minecraft:bucket", false)),
                List.copyOf(ShrineSavedData.get(host.server()).relics().values()));
    }

    @Test
    void theTallyChuteCountsWhatTheTierNeedsRefusesTheRestAndFiresTheTrigger() {
        ServerPlayer alice = start();
        List<ServerPlayer> fired = new ArrayList<>();
        // A tally trigger for 16 iron ingots; each firing adds the player to fired.
        ProofRegistry.TALLY.get().addPlayerListener(alice, new TallyTrigger.Instance(Optional.empty(),
                Optional.of(ResourceLocation.parse("minecraft:iron_ingot")), Optional.empty(), 16, Optional.empty()), fired::add);
        host.line(".place Alice 3 0 3 vellelio:tally_chute");
        // A bucket is not part of this tier's tally, so the chute refuses it and one stays in
        // hand.
        told(".give Alice minecraft:bucket", ".use Alice 3 0 3");
        assertEquals(1, alice.getMainHandItem().getCount());
        alice.getInventory().clearContent();
        told(".give Alice minecraft:iron_ingot 20", ".use Alice 3 0 3");
        // Of 20 ingots the chute takes only the 16 required and hands back 4.
        assertEquals(4, alice.getMainHandItem().getCount());
        assertEquals(16, TallyService.countsOf(host.server(), alice.getUUID()).total("minecraft:iron_ingot"));
        assertTrue(ShrineProof.current(host.server(), alice.getUUID()).orElseThrow().met());
        // The trigger does not fire during the use; it fires once within the next 20 ticks.
        assertTrue(fired.isEmpty());
        host.tick(20);
        assertEquals(List.of(alice), fired);
    }

    @Test
    void breakingTheRingBreaksTheShrineAndTheSanctuaryStandsOnlyWhileItIsIntactAndAwake() {
        // Debug simulation is enabled so an Age can be granted by command.
        start("[debug]", "allowSimulate = true");
        ring(0);
        host.tick(20);
        assertTrue(BlessingIndex.current(host.server()).isEmpty()); // intact, nothing awake
        host.run("vellelio ages simulate grant age_1");
        host.tick(20);
        assertEquals(List.of(new BlessingSources.Source(BlessingSources.Kind.HEART, "minecraft:overworld", 0, 0, 0, 32, 1, true)),
                BlessingIndex.current(host.server()));
        // Breaking one ring block breaks the shrine: the heart is no longer LIT and no blessing
        // source remains.
        host.line(".break Alice 1 0 0");
        host.tick(1);
        assertFalse(ShrineSavedData.get(host.server()).intact());
        assertFalse(host.server().overworld().getBlockState(BlockPos.ZERO).getValue(ShrineHeartBlock.LIT));
        assertTrue(BlessingIndex.current(host.server()).isEmpty());
        assertTrue(host.run("vellelio locate").stream().anyMatch(l -> l.contains("Shrine heart (broken)  0 1 0")));
    }

    @Test
    void atAgeNineWithEveryRelicOnItsPlinthTheGatheringCompletes() {
        ServerPlayer alice = start();
        host.line(".place Alice 3 0 3 vellelio:tally_chute");
        host.line(".time 18000");
        // Each pass awakens one tier, and tier t announces the Age at index t + 2 of AgeId.all(),
        // so tier 0 begins Age I.
        for (int t = 0; t < ShrineData.TIERS; t++) {
            // Waits out the pause after each awakening; right after an awakening the shrine
            // refuses prayer, as the check after the loop shows.
            host.tick(240);
            assertEquals("[to Alice] The shrine awakens: " + ShrineService.ageName(AgeId.all().get(t + 2)).getString() + " begins.",
                    awaken(t));
        }
        assertEquals("[to Alice] The shrine is being consecrated and hears no prayer yet.", pray("Alice"));
        host.tick(240);
        // A broken ring block is reported ahead of any relic state.
        host.line(".break Alice 9 0 0");
        assertEquals("[to Alice] Ring nine of the shrine lies in ruins; it lacks one block(s).", pray("Alice"));
        host.line(".place Alice 9 0 0 minecraft:stone_bricks");
        OfferingPlinthBlockEntity first = (OfferingPlinthBlockEntity) host.server().overworld().getBlockEntity(new BlockPos(-4, 1, 2));
        ItemStack relic = first.lend();
        assertEquals("[to Alice] The relic of Age 0 is not on its plinth.", pray("Alice"));
        ShrineSavedData sd = ShrineSavedData.get(host.server());
        // Marking the record as lent changes the message from missing to lent, so the answer
        // depends on the saved record as well as the plinth.
        sd.putRelic(new ShrineSavedData.Relic(first.getBlockPos(), 0, "minecraft:bucket", true));
        assertEquals("[to Alice] A relic is lent out; the Gathering waits for its return.", pray("Alice"));
        // Puts everything back: the record is set to not lent, and the item is returned to the
        // plinth and enshrined for tier 0.
        sd.putRelic(new ShrineSavedData.Relic(first.getBlockPos(), 0, "minecraft:bucket", false));
        first.place(relic);
        first.enshrine(0);
        host.join("Bob");
        host.join("Carol");
        // With three players online, the chorus needed is 2.
        assertEquals("[to Alice] The Gathering waits for 2 players to pray together.", pray("Alice"));
        // A client player and an empty title let the test read the ceremony title afterwards.
        Minecraft.getInstance().player = new LocalPlayer(new ClientLevel(Level.OVERWORLD), alice.getUUID(), "Alice");
        Minecraft.getInstance().gui.setTitle(Component.empty());
        assertEquals("", pray("Alice", "Bob"));
        assertTrue(sd.gathered());
        assertTrue(sd.relics().values().stream().allMatch(ShrineSavedData.Relic::lent));
        // Every relic is now marked lent, and ShrineData.TIERS item entities lie within two blocks
        // of the heart.
        assertEquals(ShrineData.TIERS, host.server().overworld().getEntitiesOfClass(ItemEntity.class, new AABB(BlockPos.ZERO).inflate(2)).size());
        assertTrue(first.item().isEmpty());
        assertEquals("Age IX", Minecraft.getInstance().gui.getTitle().getString()); // the gathering ceremony
    }
}
