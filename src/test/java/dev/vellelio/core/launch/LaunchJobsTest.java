package dev.vellelio.core.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.vellelio.core.Host;
import dev.vellelio.core.proof.ProofRegistry;
import dev.vellelio.core.proof.SiloLaunch;
import dev.vellelio.core.proof.SiloLaunchTrigger;

import earth.terrarium.adastra.common.entities.vehicles.Rocket;
import earth.terrarium.adastra.common.registry.ModBlocks;

import host.HostServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of [launch], run from the start in the host example: the cradle at 0 64 0, the control at -3 64 0. */
class LaunchJobsTest {
    static final BlockPos CONTROL = new BlockPos(-3, 64, 0);
    /**
     * This suffix addresses the control block in each launch command.
     */
    static final String AT = " -3 64 0";
    @TempDir
    Path dir;
    HostServer host;

    @AfterEach
    void stop() {
        if (host != null) {
            host.stop();
        }
    }

    /**
     * Starts the host and builds the complex by hand: cradle, control and one port on the 7×7 base of rim and pad,
     * the frame pillars and tower, and the trench opening east under the pad; the world is in Age 7, the sampler's.
     */
    private void build(String countdown) {
        // The countdown length comes from the caller: 200 for watching the countdown and 1 for
        // reaching the launch at once.
        host = Host.start(dir, "[debug]", "allowSimulate = true", "[launch]", "countdownTicks = " + countdown);
        host.run("vellelio ages simulate grant age_7");
        host.line(".join Alice");
        place(0, 64, 0, "vellelio:probe_cradle");
        place(-3, 64, 0, "vellelio:launch_control");
        place(3, 64, 0, "vellelio:launch_port");
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                // The base covers the 7×7 square at y 64 except the three cells with z 0 and x of
                // -3, 0 or 3, which hold the control, the cradle and the port.
                if (z != 0 || x % 3 != 0) {
                    place(x, 64, z, "minecraft:stone_bricks");
                }
                for (int y = 65; y <= 85; y++) {
                    // The column over the control rises to 85 as the tower, and the four corner
                    // pillars stop at 74.
                    if (x == -3 && z == 0 || y <= 74 && Math.abs(x) == 3 && Math.abs(z) == 3) {
                        place(x, y, z, "minecraft:stone_bricks");
                    }
                }
            }
        }
        for (int y = 60; y <= 63; y++) {
            for (int a = -1; a <= 2; a++) {
                for (int c = -2; c <= 2; c++) {
                    boolean channel = a >= 0 && Math.abs(c) <= 1;
                    // The trench runs under the pad from y 60 to 63. Its floor at y 60 spans x 0
                    // to 2 with |z| ≤ 1, and a wall at x -1 closes its west end. Side walls at |z|
                    // = 2 enclose it, and nothing closes the east end at x 3, which makes it open
                    // east.
                    if (y == 60 ? channel : a < 0 ? Math.abs(c) <= 1 : Math.abs(c) == 2) {
                        place(a, y, c, "minecraft:stone_bricks");
                    }
                }
            }
        }
        // Two ticks let the complex be checked before the first status read.
        host.tick(2);
    }

    private void place(int x, int y, int z, String block) {
        host.line(".place Alice " + x + " " + y + " " + z + " " + block);
    }

    private void load(String item) {
        host.line(".give Alice " + item);
        // Uses the control while holding the item just given, which puts the item into the
        // control.
        host.line(".use Alice" + AT);
    }

    private String status() {
        // The status lines are joined with newlines so that one contains check can span several
        // lines.
        return String.join("\n", host.run("vellelio launch status" + AT));
    }

    private LaunchControlBlockEntity control() {
        return (LaunchControlBlockEntity) host.server().overworld().getBlockEntity(CONTROL);
    }

    @Test
    void formedComplexCountsDownLaunchesFliesAndLands() {
        build("200");
        assertTrue(status().contains("Cradle 0, 64, 0; pattern complete, rotation NONE\nPorts 1 [3, 64, 0]; trench opens east; sky open\n"
                + "Phase IDLE; wait NO_PROBE; throttle 1 of 3"), status());
        // A sneaking use steps the throttle from 1 to 2, as the THROTTLE property asserted below
        // shows.
        host.line(".sneak Alice on");
        host.line(".use Alice" + AT);
        host.line(".sneak Alice off");
        load("vellelio:probe");
        load("vellelio:sampler_module");
        load("minecraft:lava_bucket");
        host.tick(1);
        ServerLevel level = host.server().overworld();
        // Turned to face the cradle, throttle 2 shown, the block behind it powered while it counts down.
        assertEquals(Direction.EAST, level.getBlockState(CONTROL).getValue(LaunchControlBlock.FACING));
        assertEquals(2, level.getBlockState(CONTROL).getValue(LaunchControlBlock.THROTTLE));
        // The control faces east toward the cradle and emits strength 15 on that side during the
        // countdown; the signal drops to 0 in flight.
        assertEquals(15, level.getSignal(CONTROL, Direction.EAST));
        assertTrue(status().contains("Phase COUNTDOWN"), status());
        host.tick(200);
        assertTrue(status().contains("Phase ASCENT") && status().contains("Tank 750 mB minecraft:lava; slots [-, -, -,"), status());
        host.tick(300);
        LaunchControlBlockEntity be = control();
        assertEquals(LaunchRules.Phase.FLIGHT, be.mission().phase());
        assertTrue(be.mission().progress() > 50);
        // Burned fuel tracks progress in integer steps: a progress of 61 gives 61 / 2 × 3 = 90 mB
        // taken from the 750.
        assertEquals(be.mission().progress() / 2 * 3, 750 - be.fluid().getAmount());
        assertEquals(0, level.getSignal(CONTROL, Direction.EAST));
        // finish lands the flight at once. The output slots then hold 4 voidglass and the probe
        // back, and the phase returns to idle.
        assertTrue(host.run("vellelio launch finish" + AT).get(0).contains("lands now"));
        host.tick(2);
        assertTrue(status().contains("Phase IDLE; wait NO_PROBE")
                && status().contains("slots [-, -, 4xvellelio:voidglass, 1xvellelio:probe, -,"), status());
    }

    @Test
    void missingFuelHeldSignalAndFullOutputsStopTheLaunch() {
        build("1");
        load("vellelio:probe");
        // Nine sampler modules are loaded, so a module remains for each of the nine launch
        // attempts below.
        load("vellelio:sampler_module 9");
        host.tick(1);
        assertTrue(status().contains("Phase IDLE; wait FUEL"), status());
        // A redstone block under the control holds the launch, with the wait moving from FUEL to
        // HELD.
        place(-3, 63, 0, "minecraft:redstone_block");
        load("minecraft:lava_bucket");
        host.tick(3);
        assertTrue(status().contains("Phase IDLE; wait HELD"), status());
        // Removing the power lets the waiting launch proceed to ASCENT within two ticks.
        host.line(".break Alice -3 63 0");
        host.tick(2);
        assertTrue(status().contains("Phase ASCENT"), status());
        ServerLevel level = host.server().overworld();
        BlockPos port = new BlockPos(3, 64, 0);
        // 2000 mB of lava pumped into the port funds the repeated flights without further buckets.
        level.getCapability(Capabilities.FluidHandler.BLOCK, port, null)
                .fill(new FluidStack(Fluids.LAVA, 2000), IFluidHandler.FluidAction.EXECUTE);
        // Each probe comes back into an output slot of its own: after eight flights a ninth has no room.
        for (int flight = 1; flight <= 8; flight++) {
            if (flight > 1) {
                // From the second flight on, a fresh probe goes into the port's slot 0 to start
                // the next launch.
                level.getCapability(Capabilities.ItemHandler.BLOCK, port, null)
                        .insertItem(0, new ItemStack(LaunchRegistry.PROBE.get()), false);
                host.tick(2);
            }
            host.run("vellelio launch finish" + AT);
            host.tick(1);
        }
        // With eight returned probes in the output slots, the ninth launch waits on OUTPUT_FULL.
        level.getCapability(Capabilities.ItemHandler.BLOCK, port, null).insertItem(0, new ItemStack(LaunchRegistry.PROBE.get()), false);
        host.tick(2);
        assertTrue(status().contains("Phase IDLE; wait OUTPUT_FULL"), status());
    }

    @Test
    void aLandedFlightFiresTheProbeTriggerForTheOwnersTeam() {
        build("1");
        List<String> awarded = new ArrayList<>();
        ServerPlayer alice = host.player("Alice");
        // The listener is registered for Alice with a condition on sampler_module, and it records
        // the name of each player it is called for.
        LaunchRegistry.PROBE_TRIGGER.get().addPlayerListener(alice, new ProbeTrigger.Instance(Optional.empty(),
                Optional.of(ResourceLocation.parse("vellelio:sampler_module")), 1), p -> awarded.add(p.getScoreboardName()));
        load("vellelio:probe");
        load("vellelio:sampler_module");
        load("minecraft:lava_bucket");
        host.tick(3);
        host.run("vellelio launch finish" + AT);
        // The ticks after finish give the landing time to fire the trigger before the check.
        host.tick(21);
        assertTrue(awarded.contains("Alice"), awarded.toString());
    }

    @Test
    void aCrewedRocketLaunchedFromASiloAwardsSiloLaunch() {
        // Marks Ad Astra as loaded and swaps in a hatch lookup that always returns HATCH_BLOCKS.
        // Both are global, so the finally block undoes them.
        ModList.get().setLoaded("ad_astra", true);
        SiloLaunch.useStandIns(null, (level, box) -> SiloLaunch.HATCH_BLOCKS);
        try {
            host = Host.start(dir);
            ServerPlayer alice = host.join("Alice");
            List<ServerPlayer> awarded = new ArrayList<>();
            ProofRegistry.SILO_LAUNCH.get().addPlayerListener(alice, new SiloLaunchTrigger.Instance(Optional.empty()), awarded::add);
            ServerLevel level = host.server().overworld();
            level.setBlock(new BlockPos(0, 64, 0), ModBlocks.LAUNCH_PAD.defaultBlockState(), 3);
            // Eight-high brick columns three blocks out on each horizontal side form the silo
            // walls around the pad.
            for (Direction d : Direction.Plane.HORIZONTAL) {
                for (int y = 65; y <= 72; y++) {
                    BlockPos p = new BlockPos(0, y, 0).relative(d, 3);
                    place(p.getX(), y, p.getZ(), "minecraft:stone_bricks");
                }
            }
            // The rocket is built with an ad hoc EntityType rather than looked up in a registry.
            Rocket rocket = new Rocket(EntityType.Builder.<Rocket>of(Rocket::new, MobCategory.MISC).build("tier_1_rocket"), level);
            rocket.setPos(0.5, 65, 0.5);
            level.addFreshEntity(rocket);
            alice.startRiding(rocket);
            host.tick(5);
            // The launch starts only after Alice is seated and five ticks have passed, and a
            // crewed launch from the silo awards her alone.
            rocket.initiateLaunchSequence();
            host.tick(5);
            assertEquals(List.of(alice), awarded);
        } finally {
            ModList.get().setLoaded("ad_astra", false);
            SiloLaunch.useStandIns(null, null);
        }
    }
}
