/*
 * Runs the ore processor and arcane catalyst inside a started host server. The tests drive them
 * through host commands, capability calls and ticks, then read back the block state and status
 * lines. Each test starts a fresh host in a temporary directory, sometimes with config lines such
 * as SIMULATE. It then joins a player and places a processor at AT, and stop shuts the host after
 * each test. Status text is compared whole or by fragments, so its wording is part of what is
 * tested.
 */
package dev.vellelio.core.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellelio.core.Host;

import host.HostServer;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of [machines], run from the start in the host example. */
class MachineJobsTest {
    /**
     * The position where start places the processor; active and the status commands read it.
     */
    static final BlockPos AT = new BlockPos(0, 64, 0);
    /**
     * Config that enables the debug-only feed command.
     */
    static final String SIMULATE = "[debug]\nallowSimulate = true";

    @TempDir
    Path dir;
    HostServer host;

    @AfterEach
    void stop() {
        // A test that fails before starting leaves host null.
        if (host != null) {
            host.stop();
        }
    }

    private HostServer start(String... toml) {
        host = Host.start(dir, toml);
        host.line(".join Alice");
        host.line(".place Alice 0 64 0 vellelio:ore_processor");
        return host;
    }

    private boolean active() {
        return host.server().overworld().getBlockState(AT).getValue(OreProcessorBlock.ACTIVE);
    }

    private void energy(BlockPos pos, int fe) {
        // Energy goes in through the block's energy capability on its top face, and is committed
        // because simulate is false.
        host.server().overworld().getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.UP).receiveEnergy(fe, false);
    }

    @Test
    void feedThenTicksFillsTheOutputsSpendsTheInputAndRunsOutOfPower() {
        start(SIMULATE);
        // feed puts in the items and fills energy, chemical, fluid and lubricant for the matched
        // recipe.
        List<String> fed = host.run("vellelio processor feed 0 64 0 minecraft:raw_iron 2");
        assertEquals(List.of("put in 2 minecraft:raw_iron", "fed vellelio:ore_processing/raw_iron: energy 8000 FE, "
                + "16000 mB mekanism:sulfuric_acid, 16000 mB fluid, 8000 mB lubricant"), fed);
        host.tick(1);
        assertTrue(active());
        // Twenty ticks on, one raw iron has become two ingots and all 8000 FE is spent. The tanks
        // are down by 100 mB of chemical, 1000 mB of fluid and 200 mB of lubricant, so the machine
        // stops with NO_POWER and ACTIVE off.
        host.tick(20);
        assertFalse(active());
        assertEquals(List.of("Ore Processor at 0, 64, 0: NO_POWER 0% lubricated, recipe vellelio:ore_processing/raw_iron",
                "  slots: 1 minecraft:raw_iron 2 minecraft:iron_ingot - - -",
                "  energy 0 of 8000 FE; chemical 15900 mB mekanism:sulfuric_acid; fluid 15000 mB minecraft:water; "
                        + "lubricant 7800 mB minecraft:lava"), host.run("vellelio processor status 0 64 0"));
    }

    @Test
    void aStackUsedOnTheProcessorWaitsForChemicalFluidAndPower() {
        start();
        host.line(".give Alice minecraft:raw_iron 3");
        // Using a processable stack puts all three items in and empties the hand.
        host.line(".use Alice 0 64 0");
        assertTrue(host.player("Alice").getMainHandItem().isEmpty());
        host.line(".give Alice minecraft:stone_bricks");
        host.line(".use Alice 0 64 0"); // a stack that does not go in takes nothing out
        // The stone bricks were not inserted.
        assertEquals("  slots: 3 minecraft:raw_iron - - - -", host.run("vellelio processor status 0 64 0").get(1));
        host.tick(1);
        // The missing needs are reported one at a time as each is supplied: chemical first, then
        // fluid, then power.
        assertTrue(host.run("vellelio processor status 0 64 0").get(0).contains(": NEEDS_CHEMICAL 0%"));
        ((OreProcessorBlockEntity) host.server().overworld().getBlockEntity(AT))
                .setChemical(ResourceLocation.parse("mekanism:sulfuric_acid"), 1000);
        host.tick(1);
        assertTrue(host.run("vellelio processor status 0 64 0").get(0).contains(": NEEDS_FLUID 0%"));
        host.server().overworld().getCapability(Capabilities.FluidHandler.BLOCK, AT, Direction.UP)
                .fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE);
        host.tick(1);
        assertTrue(host.run("vellelio processor status 0 64 0").get(0).contains(": NO_POWER 0%"));
        energy(AT, 8000);
        // Two ticks with power and no lubricant give 5%.
        host.tick(2);
        assertTrue(host.run("vellelio processor status 0 64 0").get(0).contains(": WORKING 5%"));
        // Saved and loaded again mid-craft (a chunk unload), it goes on from where it was.
        var level = host.server().overworld();
        // The block entity is saved with its metadata, and a new one loaded from that tag replaces
        // it.
        CompoundTag saved = level.getBlockEntity(AT).saveWithFullMetadata(level.registryAccess());
        level.setBlockEntity(BlockEntity.loadStatic(AT, level.getBlockState(AT), saved, level.registryAccess()));
        host.tick(1);
        List<String> status = host.run("vellelio processor status 0 64 0");
        // 5% becoming 7% after one tick shows the progress survived the reload.
        assertTrue(status.get(0).contains(": WORKING 7%"), status.toString());
    }

    @Test
    void feedDryLeavesTheLubricantOutAndRunsSlower() {
        start(SIMULATE);
        host.line(".place Alice 2 64 0 vellelio:ore_processor");
        // Two processors are fed alike, except that the second is fed dry.
        host.run("vellelio processor feed 0 64 0 minecraft:raw_iron 1");
        assertTrue(host.run("vellelio processor feed 2 64 0 minecraft:raw_iron 1 dry").get(1).endsWith(", 0 mB lubricant"));
        // After 20 ticks the lubricated processor has finished its item, while the dry one is only
        // at 50%, running at half the speed.
        host.tick(20);
        assertTrue(host.run("vellelio processor status 0 64 0").get(1).contains("2 minecraft:iron_ingot"));
        List<String> dry = host.run("vellelio processor status 2 64 0");
        assertTrue(dry.get(0).contains(": WORKING 50%, recipe"), dry.toString());
        // With no lubricant, the status shows a dash.
        assertTrue(dry.get(2).endsWith("lubricant -"), dry.toString());
    }

    @Test
    void aCatalystWithoutRotationWaits() {
        // No config is given, so the catalyst keeps its default rotation need of 64 RPM.
        host = Host.start(dir);
        host.line(".join Alice");
        host.line(".place Alice 0 65 0 vellelio:arcane_catalyst");
        host.tick(1);
        // The catalyst sits one block above where a processor goes, facing down; with nothing
        // below it waits with NO_MACHINE.
        assertTrue(host.run("vellelio catalyst status 0 65 0").get(0).startsWith("Arcane Catalyst at 0, 65, 0 facing down: NO_MACHINE,"));
        host.line(".place Alice 0 64 0 vellelio:ore_processor");
        // Once the processor is below, the wait moves on to rotation.
        host.tick(1);
        assertTrue(host.run("vellelio catalyst status 0 65 0").get(0)
                .endsWith(": NO_ROTATION, energy 0 FE, extra ticks given 0, FE paid 0 (Needs rotation of at least 64 RPM)"));
    }

    @Test
    void aPoweredCatalystQuickensTheProcessor() {
        // catalystMinRpm and catalystSourcePerSecond at 0 leave FE as the catalyst's only need.
        start(SIMULATE, "[machine]", "catalystMinRpm = 0", "catalystSourcePerSecond = 0");
        host.line(".place Alice 0 65 0 vellelio:arcane_catalyst");
        host.run("vellelio processor feed 0 64 0 minecraft:raw_iron 1 dry");
        host.tick(1);
        // Even with a machine below and no rotation need, it waits on power until FE arrives.
        assertTrue(host.run("vellelio catalyst status 0 65 0").get(0).contains(": NO_POWER,"));
        energy(new BlockPos(0, 65, 0), 400000);
        // Ten ticks give ten extra processor ticks for 1000 FE, 100 FE each, and turn LIT on.
        host.tick(10);
        assertTrue(host.server().overworld().getBlockState(new BlockPos(0, 65, 0)).getValue(ArcaneCatalystBlock.LIT));
        assertTrue(host.run("vellelio catalyst status 0 65 0").get(0)
                .endsWith(": QUICKENING, energy 399000 FE, extra ticks given 10, FE paid 1000 (Quickening: +100% ticks)"));
        host.tick(10);
        // The dry run reached only 50% in 20 ticks on its own. It finishes within these 21 ticks
        // because the catalyst adds one extra tick per tick.
        assertTrue(host.run("vellelio processor status 0 64 0").get(1).contains("2 minecraft:iron_ingot"));
    }
}
