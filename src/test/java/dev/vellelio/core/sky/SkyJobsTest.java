/*
 * Integration tests for the sky features on a started host server: starfall impacts and old
 * craters, the nightly starfall roll, the storm rod and the aurora net. Each test starts its own
 * host with config lines, drives it with debug commands and ticks, and reads results back as
 * command output or block state, so assertions depend on the order and tick counts of the steps
 * before them. The text of the starfall list command serves as the shared readout of site state.
 */
package dev.vellelio.core.sky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellelio.core.Host;
import dev.vellelio.core.config.ServerConfig;

import host.HostServer;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of [sky], run from the start in the host example. */
class SkyJobsTest {
    @TempDir
    Path dir;
    HostServer host;

    @AfterEach
    void stop() {
        if (host != null) {
            host.stop();
        }
    }

    private ServerLevel level() {
        return host.server().overworld();
    }

    private String list() {
        return String.join("\n", host.run("vellelio starfall list"));
    }

    private long count(Block block, int from, int to) {
        // Counts matching blocks in a box running from y 50 to 70, and from from to to on both x
        // and z.
        return BlockPos.betweenClosedStream(new BlockPos(from, 50, from), new BlockPos(to, 70, to)).filter(p -> level().getBlockState(p).is(block)).count();
    }

    @Test
    void starfallNowPlansImpactsCarvesAndCools() {
        // Cooling is set to 400 ticks, so the later 500-tick wait is enough for the core to go
        // cold.
        host = Host.start(dir, "[debug]", "allowSimulate = true", "[sky]", "starfallCoolTicks = 400");
        host.run("vellelio ages simulate grant age_0");
        host.line(".join Alice");
        // A stone floor at y 63 under the impact gives the crater something to carve.
        for (BlockPos p : BlockPos.betweenClosed(90, 63, 90, 110, 63, 110)) {
            level().setBlock(p, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        assertEquals(List.of("Starfall #1 PENDING meteoric_iron/small LIVE at 100,100 in 120 ticks"),
                host.run("vellelio starfall now 100 64 100"));
        assertTrue(list().contains("#1 PENDING meteoric_iron/small impact in 120 t"), list());
        // 125 ticks pass the 120-tick fall time.
        host.tick(125);
        assertTrue(list().contains("#1 CARVED meteoric_iron/small impacted"), list());
        BlockState core = level().getBlockState(new BlockPos(100, 60, 100));
        assertTrue(core.is(SkyRegistry.STARFALL_CORE.get()) && core.getValue(StarfallCoreBlock.HOT), core.toString());
        long rock = count(SkyRegistry.SKY_ROCK.get(), 90, 110), meteorites = count(SkyRegistry.METEORITE.get(), 90, 110);
        // Lower bounds rather than exact counts.
        assertTrue(rock > 50 && meteorites >= 10, rock + " " + meteorites);
        assertEquals(2, meteoriteDrops()); // a hot fall gives a bonus chunk (vellelio:starfall_hot)
        // 500 ticks exceed the 400-tick cooling, so the core is cold and the drops fall back to
        // one.
        host.tick(500);
        assertTrue(list().contains(", cold,"), list());
        assertTrue(!level().getBlockState(new BlockPos(100, 60, 100)).getValue(StarfallCoreBlock.HOT));
        assertEquals(1, meteoriteDrops());
        assertEquals(List.of("Starfall #1 glows again"), host.run("vellelio starfall heat 1"));
        assertTrue(level().getBlockState(new BlockPos(100, 60, 100)).getValue(StarfallCoreBlock.HOT));
        assertEquals(List.of("Starfall #1 cooled"), host.run("vellelio starfall cool 1"));
        // Site 1 is no longer open for carve, and id 9 does not exist.
        assertEquals(List.of("No open Starfall site with that id"), host.run("vellelio starfall carve 1"));
        assertEquals(List.of("No open Starfall site with that id"), host.run("vellelio starfall heat 9"));
        // Live falls and old craters share one id counter: the old crater takes #2 and the next
        // fall #3.
        assertEquals(List.of("Old crater #2 PENDING meteoric_iron/old OLD at 300,300"), host.run("vellelio starfall old 300 64 300"));
        assertEquals(List.of("Starfall #3 PENDING meteoric_iron/small LIVE at 500,500 in 120 ticks"),
                host.run("vellelio starfall now 500 64 500"));
        // Carving a site whose chunks are not loaded adds a ticket; the carve follows within a few
        // ticks.
        assertEquals(List.of("Starfall #3: ticket added, carving once the chunks are loaded"), host.run("vellelio starfall carve 3"));
        host.tick(5);
        assertTrue(list().contains("#2 CARVED meteoric_iron/old old") && list().contains("#3 CARVED"), list());
        assertEquals(List.of("The next clear night falls for sure"), host.run("vellelio starfall tonight"));
        assertTrue(list().contains("guaranteed tonight true"), list());
        assertEquals(List.of("TFC Regrowing Forests not found: java.lang.ClassNotFoundException: tfcrf.common.recipes.RegrowthRecipe"),
                host.run("vellelio sky regrowth 0 64 0 10"));
    }

    /** The chunks a meteorite by the core drops when Alice breaks it. */
    private int meteoriteDrops() {
        // A fresh meteorite goes beside the core on each call, so the drop reflects the core's
        // current heat.
        host.line(".setblock 103 60 100 vellelio:meteorite");
        int from = host.output().size();
        host.line(".break Alice 103 60 100");
        // Each output line after the break reads "dropped N" plus the chunk id; the Ns are parsed
        // and summed.
        return host.output().subList(from, host.output().size()).stream()
                .mapToInt(l -> Integer.parseInt(l.replace(" vellelio:meteoric_iron_chunk", "").replace("dropped ", ""))).sum();
    }

    /** A player who joins far out loads the chunks around them; the old crater of that region is found there, then carved. */
    @Test
    void newChunksAroundAPlayerTurnUpTheirRegionsOldCrater() {
        host = Host.start(dir);
        // Works out from the world seed where the old crater of region 0,0 lies, using the
        // configured region size and chance.
        int[] at = StarfallRules.oldCrater(level().getSeed(), 0, 0, ServerConfig.starfallOldCraterRegion(),
                StarfallDataLoader.current().oldCraterChance()).orElseThrow();
        assertTrue(list().startsWith("Starfall: 0 sites"), list());
        // Joining at that spot loads its chunks, and five ticks are enough for the crater to be
        // found and carved.
        host.line(".join Bob " + at[0] + " 64 " + at[1]);
        host.tick(5);
        assertTrue(list().contains("#1 CARVED meteoric_iron/old old") && list().contains(" at " + at[0] + " "), list());
    }

    @Test
    void aNightWithPlayersRollsAFallByTheRules() {
        host = Host.start(dir, "[debug]", "allowSimulate = true");
        host.line(".join Alice");
        host.line(".time 13000");
        host.tick(1);
        assertTrue(list().startsWith("Starfall: 0 sites") && list().contains("last roll day 0"), list()); // Dawn: no fall
        host.run("vellelio ages simulate grant age_0");
        // The first night after Age 0 is granted yields a fall.
        night(1);
        assertTrue(list().startsWith("Starfall: 1 sites, 1 open") && list().contains("last metal meteoric_iron"), list());
        // tonight forces a fall on night 2, and the guarantee flag reads false afterwards.
        host.run("vellelio starfall tonight");
        night(2);
        assertTrue(list().startsWith("Starfall: 2 sites") && list().contains("guaranteed tonight false"), list());
        host.line(".weather rain");
        night(3);
        host.line(".weather clear");
        host.line(".leave Alice");
        night(4);
        // rain, then an empty server: no roll, and the nights without a fall do not count up
        assertTrue(list().startsWith("Starfall: 2 sites") && list().contains("nights since a fall 0,")
                && list().contains("last roll day 4"), list());
        host.line(".join Alice");
        int day = 5;
        // Runs nights until a third site appears, at most up to night 14.
        while (list().startsWith("Starfall: 2 sites") && day < 15) {
            night(day++); // by chance, or by pity once 8 nights passed without a fall
        }
        assertTrue(list().startsWith("Starfall: 3 sites") && day <= 14, day + " " + list());
    }

    private void night(int day) {
        // A day is 24000 ticks; time is set 13000 into the given day, and one tick lets the roll
        // run.
        host.line(".time " + (day * 24000L + 13000));
        host.tick(1);
    }

    @Test
    void stormRodFusesSandAtStrikes() {
        host = Host.start(dir);
        host.line(".join Alice");
        host.line(".give Alice vellelio:storm_rod");
        host.line(".use Alice 0 64 0");
        host.line(".give Alice minecraft:sand 16");
        host.line(".use Alice 0 65 0"); // the tip opens the basin's menu
        host.line(".click Alice 59"); // the hand's sand into the rod
        assertEquals(List.of("Storm Rods see rain for 60 s (the world's own weather: raining false, thundering false)"),
                host.run("vellelio sky storm rain 60"));
        host.tick(20);
        assertTrue(host.run("vellelio sky storm status 0 65 0").get(0).startsWith("Storm Rod: reason STORM, sand 16,"));
        assertEquals(List.of("Strike: 4 sand fused, 1 strikes since load, reason STORM"), host.run("vellelio sky storm strike 0 64 0"));
        StormRodBlockEntity rod = (StormRodBlockEntity) level().getBlockEntity(new BlockPos(0, 64, 0));
        assertEquals(4, rod.items().getStackInSlot(StormRodBlockEntity.INPUTS).getCount());
        host.run("vellelio sky storm thunder 3600");
        // A full day of forced thunder uses up the sand, leaving NO_SAND.
        host.tick(24000);
        assertTrue(host.run("vellelio sky storm status 0 64 0").get(0).startsWith("Storm Rod: reason NO_SAND, sand 0, output room 1008"));
        // On automatic weather the rod waits; a stone block at y 70 over it then gives NO_SKY.
        host.run("vellelio sky storm auto");
        host.tick(20);
        assertTrue(host.run("vellelio sky storm status 0 64 0").get(0).startsWith("Storm Rod: reason WAITING"));
        level().setBlock(new BlockPos(0, 70, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        host.tick(20);
        assertTrue(host.run("vellelio sky storm status 0 64 0").get(0).startsWith("Storm Rod: reason NO_SKY"));
        assertEquals(List.of("No Storm Rod there"), host.run("vellelio sky storm strike 5 64 5"));
    }

    @Test
    void auroraNetFillsUnderAForcedAurora() {
        host = Host.start(dir);
        host.line(".join Alice");
        // One net at y 150, above the 140 threshold, and one at y 100 below it, for TOO_LOW.
        host.line(".place Alice 0 150 0 vellelio:aurora_net");
        host.line(".place Alice 4 100 0 vellelio:aurora_net");
        host.line(".time 14000");
        // off keeps the aurora inactive even at night time 14000.
        assertEquals(List.of("Aurora override: off"), host.run("vellelio sky aurora off"));
        host.tick(40);
        assertEquals("Aurora at 0 150 0: inactive (override off, minecraft:overworld)", host.run("vellelio sky aurora status 0 150 0").get(0));
        host.line(".use Alice 0 150 0");
        assertEquals("[to Alice] Aurora Net: NO_AURORA, 0 mB of Aurora Light (nets catch from Y 140 up)", last());
        host.run("vellelio sky aurora on");
        // 200 ticks of forced aurora let the high net collect a non-zero amount.
        host.tick(200);
        List<String> status = host.run("vellelio sky aurora status 0 150 0");
        assertEquals("Aurora at 0 150 0: ACTIVE (override on, minecraft:overworld)", status.get(0));
        assertEquals("  height 150 (nets need 140), open sky true", status.get(4));
        host.line(".use Alice 0 150 0");
        assertTrue(last().matches("\\[to Alice] Aurora Net: CATCHING, [1-9]\\d* mB of Aurora Light .*"), last());
        host.line(".use Alice 4 100 0");
        assertTrue(last().startsWith("[to Alice] Aurora Net: TOO_LOW, 0 mB"), last());
        assertEquals("Nearest cold-band point: 0 -256 (north, 256 blocks, 10.00 C)", host.run("vellelio sky aurora band").get(5));
        assertEquals(List.of("Aurora override: auto"), host.run("vellelio sky aurora auto"));
        // This config lacks the debug flag, so the debug-only regrowth command is refused with a
        // hint.
        assertEquals(List.of("Debug command: set debug.allowSimulate = true in vellelio-server.toml"),
                host.run("vellelio sky regrowth 0 64 0 10"));
    }

    private String last() {
        // The last output line, which is the reply to the use just before it.
        return host.output().get(host.output().size() - 1);
    }
}
