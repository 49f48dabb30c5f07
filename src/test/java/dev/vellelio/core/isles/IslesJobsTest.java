/*
 * Drives the isles commands and jobs end to end on a HostServer started in a temporary directory.
 * Tests issue console commands with run, script player actions with line and advance the world
 * with tick, then read blocks, sounds, saved data and command output. Placing only records a
 * cluster and the blocks are written over later ticks, so each test ticks before it reads the
 * world. Written blocks are checked by re-emitting each saved spec through IsleShape and comparing
 * every cell with IsleWriter.state.
 */
package dev.vellelio.core.isles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellelio.core.Host;

import host.HostServer;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of [isles], run from the start in the host example. */
class IslesJobsTest {
    /** The cluster recorded at 700 900 (world seed 0): a medium shrine isle with the lode at 700 240 900 and a tree. */
    static final String PLACE = "vellelio isles place 700 64 900";
    /**
     * This is the lode's cell in the recorded cluster, at the tip at y 240, as the place output
     * reports.
     */
    static final BlockPos LODE = new BlockPos(700, 240, 900);

    /**
     * Each test gets a fresh directory. The restart test starts its second host on the same one,
     * so the saved isle data carries across.
     */
    @TempDir
    Path dir;
    /**
     * Held in a field so the after-each hook can stop whichever host the test left running,
     * including a restarted one.
     */
    HostServer host;

    @AfterEach
    void stop() {
        if (host != null) {
            host.stop();
        }
    }

    private List<IsleSpec> isles() {
        // orElseThrow fails the test outright if cluster 1 was never recorded.
        return IsleSavedData.get(host.server()).cluster(1).orElseThrow().isles;
    }

    @Test
    void placeRecordsAClusterWritesItsIslesAndTheCommandsReportIt() {
        host = Host.start(dir);
        List<String> out = host.run(PLACE);
        assertEquals("Cluster #1 recorded at 700 900; it is placed once its chunks are loaded", out.get(0));
        assertEquals("  medium r15 at 700 261 900 (tip 240, lode, Wind Shrine, 2 trees, 17 clusters)", out.get(1));
        // The 120 ticks give the placer job time to finish; the list check later reports no placer
        // jobs left.
        host.tick(120);
        ServerLevel ow = host.server().overworld();
        Set<IsleShape.Kind> kinds = EnumSet.noneOf(IsleShape.Kind.class);
        // A one-element array serves as a counter that the lambda can change.
        int[] wrong = new int[1];
        for (IsleSpec s : isles()) {
            IsleShape.of(s).emitAll((x, y, z, k) -> {
                kinds.add(k);
                // States are compared by identity with the state each Kind maps to.
                if (ow.getBlockState(new BlockPos(x, y, z)) != IsleWriter.state(k)) wrong[0]++;
            });
        }
        assertEquals(0, wrong[0]);
        assertTrue(kinds.containsAll(List.of(IsleShape.Kind.SKYSTONE, IsleShape.Kind.DIRT, IsleShape.Kind.GRASS,
                IsleShape.Kind.LODE, IsleShape.Kind.CLUSTER_DOWN)), kinds.toString());

        List<String> list = host.run("vellelio isles list");
        assertEquals("#1 MANUAL at 700 900, stands", list.get(0));
        assertTrue(list.get(1).endsWith(" placed"), list.toString());
        assertEquals("0 lodes wait to re-form; placer jobs 0", list.get(list.size() - 1));
        // The lode answers the command with its block, whether it is queued and its yield of 4.
        assertEquals(List.of("At 700, 240, 900: vellelio:firmament_lode, not queued; lode yield 4"),
                host.run("vellelio isles lode 700 240 900"));
        // The 1140 blocks match the horizontal distance from 0, 0 to 700, 900: √(700² + 900²) ≈
        // 1140.2.
        assertTrue(host.run("vellelio isles shrine").get(0).startsWith("Wind Shrine core at 700 261 900, 1140 blocks away"));
        // Locate searches generated structure starts; the stand-in generates none.
        assertTrue(host.run("vellelio isles locate").get(0).startsWith("No Drifting Isle within 2048 blocks"));
        assertEquals(List.of("No room for a cluster there (too near spawn or a claim, or the terrain is too high for the band)"),
                host.run("vellelio isles place 50 64 50"));
    }

    @Test
    void aRestartedPlacementResumesOverTheBlocksItsJobWrote() {
        host = Host.start(dir);
        host.run(PLACE);
        // Five ticks leave the placement partial, so the restart has to resume a job that is only
        // partly done.
        host.tick(5);
        Map<BlockPos, BlockState> written = new HashMap<>();
        for (IsleSpec s : isles()) {
            IsleShape.of(s).emitAll((x, y, z, k) -> {
                BlockPos p = new BlockPos(x, y, z);
                BlockState at = host.server().overworld().getBlockState(p);
                // Only non-air cells are kept, which is what the job had written by then.
                if (!at.isAir()) written.put(p, at);
            });
        }
        assertFalse(written.isEmpty());
        host.stop();
        host = Host.start(dir);
        // The stand-in keeps no blocks: the partial isle the saved chunks would hold is put back.
        written.forEach((p, s) -> host.server().overworld().setBlock(p, s, Block.UPDATE_CLIENTS));
        host.tick(120);
        List<String> list = host.run("vellelio isles list");
        assertEquals("#1 MANUAL at 700 900, stands", list.get(0));
        // All three isles end up placed after the resume.
        assertEquals(3, list.stream().filter(l -> l.endsWith(" placed")).count(), list.toString());
        assertEquals(IsleRegistry.LODE.get(), host.server().overworld().getBlockState(LODE).getBlock());
    }

    @Test
    void fallbackStatusCheckAndPlaceAtAge4() {
        // The extra arguments are config lines: section headers followed by keys, here enabling
        // simulated ages and the fallback cluster.
        host = Host.start(dir, "[debug]", "allowSimulate = true", "[isles]", "fallback = true");
        // Before Age 4 there is neither a fallback cluster nor a known start.
        assertEquals(List.of("Anchor 0, 64, 0, radius 1024, fallback on", "No fallback cluster", "No known isle start"),
                host.run("vellelio isles fallback status"));
        // Granting age_4 and then ticking is what places fallback cluster #1.
        host.run("vellelio ages simulate grant age_4");
        host.tick(100);
        List<String> status = host.run("vellelio isles fallback status");
        assertTrue(status.get(1).startsWith("Fallback cluster #1 at "), status.toString());
        assertTrue(status.get(1).contains("; Wind Shrine core "), status.toString());
        assertTrue(host.run("vellelio isles fallback check").get(0).startsWith("Fallback check: fallback cluster 1 at "));
        // fallback place records a further cluster, #2, and status then follows the newest one.
        assertTrue(host.run("vellelio isles fallback place").get(0).startsWith("Cluster #2 recorded at "));
        assertTrue(host.run("vellelio isles fallback status").get(1).startsWith("Fallback cluster #2 at "));
    }

    @Test
    void windSealOrbsLightInOrderAndTheFourthOpensTheLid() {
        host = Host.start(dir, "[debug]", "allowSimulate = true");
        ServerLevel ow = host.server().overworld();
        // Four seals stand at x 0, 2, 4 and 6; only the first is flagged first=true.
        String[] facing = {"north,first=true", "east", "south", "west"};
        for (int i = 0; i < 4; i++) host.line(".setblock " + 2 * i + " 100 0 vellelio:wind_seal[facing=" + facing[i] + "]");
        BlockPos lid = new BlockPos(3, 101, 3);
        host.line(".setblock 3 101 3 vellelio:wind_seal_lid");
        host.line(".join Alice");
        // Before Age 4 a seal stays dark and plays the stone hit sound.
        host.line(".use Alice 0 100 0");
        assertEquals("", lit(ow));
        assertEquals(SoundEvents.STONE_HIT, ow.soundsPlayed.getLast());

        host.run("vellelio ages simulate grant age_4");
        host.line(".use Alice 0 100 0");
        assertEquals("0", lit(ow));
        // Using the seal at x 4 out of order clears the lit one and plays the breeze deflect
        // sound.
        host.line(".use Alice 4 100 0");
        assertEquals("", lit(ow));
        assertEquals(SoundEvents.BREEZE_DEFLECT, ow.soundsPlayed.getLast());
        for (int i = 0; i < 3; i++) host.line(".use Alice " + 2 * i + " 100 0");
        assertEquals("012", lit(ow));
        // Three lit seals are not enough: the lid is still in place.
        assertEquals(IsleRegistry.WIND_SEAL_LID.get(), ow.getBlockState(lid).getBlock());
        // The fourth seal in order opens the lid, which turns to air.
        host.line(".use Alice 6 100 0");
        assertEquals("0123", lit(ow));
        assertTrue(ow.getBlockState(lid).isAir());
    }

    /**
     * Builds the indexes of the lit seals, so "012" means the first three are lit.
     */
    private static String lit(ServerLevel ow) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            if (ow.getBlockState(new BlockPos(2 * i, 100, 0)).getValue(WindSealBlock.LIT)) b.append(i);
        }
        return b.toString();
    }

    @Test
    void aMinedLodeReformsWithItsSound() {
        host = Host.start(dir, "[debug]", "allowSimulate = true");
        host.run(PLACE);
        host.tick(120);
        host.run("vellelio ages simulate grant age_4");
        host.line(".join Alice");
        host.line(".give Alice minecraft:iron_pickaxe");
        // Breaking the lode with an iron pickaxe drops crystals equal to the lode yield of 4 that
        // the lode command reports.
        host.line(".break Alice 700 240 900");
        assertEquals("dropped 4 vellelio:firmament_crystal", host.output().getLast()); // vellelio:lode_yield, isles.lodeYield
        assertEquals(List.of("At 700, 240, 900: minecraft:air, queued to re-form; lode yield 4"),
                host.run("vellelio isles lode 700 240 900"));
        // One tick is enough for the queued lode to re-form, which plays LODE_REFORM and empties
        // the reform queue.
        host.tick(1);
        ServerLevel ow = host.server().overworld();
        assertEquals(IsleRegistry.LODE.get(), ow.getBlockState(LODE).getBlock());
        assertEquals(IsleRegistry.LODE_REFORM.get(), ow.soundsPlayed.getLast());
        assertTrue(IsleSavedData.get(host.server()).reform().isEmpty());
    }

    @Test
    void aPlayerJoiningHighOnAnIsleIsSetDownOnTheGround() {
        host = Host.start(dir);
        host.run(PLACE);
        host.tick(120);
        // The stone at y 64 is the only ground under the isle's centre column.
        host.server().overworld().setBlock(new BlockPos(700, 64, 900), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // Joining at y 262, above the isle top at 261, sets the player down at y 65, standing on
        // that stone.
        host.line(".join Bob 700 262 900");
        assertEquals(new BlockPos(700, 65, 900), host.player("Bob").blockPosition());
    }
}
