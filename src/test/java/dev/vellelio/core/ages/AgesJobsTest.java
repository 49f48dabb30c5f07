/*
 * Exercises the stage and Age commands through the host server. Granting an Age pulls in the
 * earlier ones, moves the world's Age, shows the client title and unlocks recipes, and a missing
 * dependency can be overridden by asking twice. Revoking cascades to later Ages, late joiners and
 * team members catch up with the world, and loot rolls lose locked or disabled items. Tests that
 * touch process-wide state (the client's player, the stage definitions property and the ftbteams
 * loaded flag) restore it in stop or in a finally block.
 */
package dev.vellelio.core.ages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.enviouse.progressivestages.common.api.ProgressiveStagesAPI;
import com.enviouse.progressivestages.common.api.StageId;
import com.enviouse.progressivestages.common.config.StageDefinitions;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;

import dev.vellelio.core.Host;
import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.compat.ftbteams.FtbTeamsCompat;
import dev.vellelio.core.immersion.AgeStatus;

import host.HostServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of [ages], run from the start in the host example. */
class AgesJobsTest {
    @TempDir
    Path dir;
    HostServer host;

    @AfterEach
    void stop() {
        // The client player and the definitions property are process-wide, so they are reset here;
        // otherwise the next test would inherit them.
        Minecraft.getInstance().player = null;
        System.clearProperty(StageDefinitions.PROPERTY);
        if (host != null) {
            host.stop();
        }
    }

    /** Alice joins (given dawn, as the world has it) and her stages are cleared: she holds nothing. */
    private ServerPlayer aliceHoldingNothing() {
        host = Host.start(dir);
        ServerPlayer alice = host.join("Alice");
        // Joining hands her dawn, so her stages are cleared to give the tests an empty start.
        host.run("vellelio stage clear Alice");
        return alice;
    }

    private List<String> stages(String player) {
        return ProgressiveStagesAPI.getStages(host.player(player)).stream().map(StageId::getPath).toList();
    }

    /**
     * A recipe counts as live when the server's recipe manager holds it under the vellelio id.
     */
    private boolean live(String recipe) {
        return host.server().getRecipeManager().byKey(ResourceLocation.fromNamespaceAndPath("vellelio", recipe)).isPresent();
    }

    @Test
    void grantingAnAgeGrantsTheEarlierOnesTheWorldsAgeTheCeremonyAndTheRecipes() {
        ServerPlayer alice = aliceHoldingNothing();
        // A client player with Alice's id lets the test read the title the ceremony shows on the
        // client.
        Minecraft.getInstance().player = new LocalPlayer(new ClientLevel(Level.OVERWORLD), alice.getUUID(), "Alice");
        assertFalse(live("bucket"));
        assertFalse(AgeService.set(host.server(), AgeId.DAWN, true)); // Dawn is always open: the world never reaches it
        List<String> out = host.run("vellelio stage grant Alice age_2");
        assertTrue(out.contains("Granted age_2 to Alice (with dawn, age_0, age_1)"), out.toString());
        assertEquals(AgeId.AGE_2, AgeStatus.current(AgeService.state(host.server()).snapshot()));
        assertEquals("Age II", Minecraft.getInstance().gui.getTitle().getString());
        assertTrue(live("bucket"));
        assertFalse(live("lead"));
        assertEquals(List.of("Unknown stage 'x'"), host.run("vellelio stage grant Alice x"));
    }

    @Test
    void aStageWithMissingDependenciesIsGrantedOnTheSecondAsking() throws Exception {
        Path defs = dir.resolve("stages.json");
        Files.writeString(defs, "{\"stages\": [{\"id\": \"age_1\"}, {\"id\": \"mob_0\", \"dependencies\": [\"age_1\"]}]}");
        // Set before the host starts, and cleared again in stop.
        System.setProperty(StageDefinitions.PROPERTY, defs.toString());
        host = Host.start(dir);
        host.join("Alice");
        assertEquals(List.of("Cannot grant mob_0 to Alice: missing age_1. Run the same command again within 10 seconds to grant it anyway."),
                host.run("vellelio stage grant Alice mob_0"));
        // Twenty ticks is one second, well inside the ten-second window the refusal names, so the
        // second asking is accepted.
        host.tick(20);
        assertEquals(List.of("Granted stage mob_0 to Alice without its dependencies (age_1)"),
                host.run("vellelio stage grant Alice mob_0"));
        // Only mob_0 is held: the override grants that stage alone, not the missing age_1.
        assertEquals(List.of("mob_0"), stages("Alice"));
    }

    @Test
    void revokeListAndClear() {
        aliceHoldingNothing();
        host.run("vellelio stage grant Alice age_2");
        // Revoking age_1 also takes the later age_2, leaving dawn and age_0, which the list then
        // reports as 2 held.
        assertEquals(List.of("Revoked age_1 from Alice (with age_2)"), host.run("vellelio stage revoke Alice age_1"));
        assertEquals(List.of("dawn", "age_0"), stages("Alice"));
        List<String> list = host.run("vellelio stage list Alice");
        assertTrue(list.get(0).matches("Alice: 2 of \\d+ stages, Age age_0"), list.get(0));
        assertEquals(List.of("  \u2714 dawn (Dawn)", "  \u2714 age_0 (Age 0)", "  \u2718 age_1 (Age 1)"), list.subList(1, 4));
        assertEquals(List.of("Cleared 2 stage(s) of Alice"), host.run("vellelio stage clear Alice"));
        assertTrue(host.run("vellelio stage list Alice").get(0).matches("Alice: 0 of \\d+ stages, Age none"));
    }

    @Test
    void aPlayerBehindTheWorldHearsOfTheMissedCeremonyOnce() {
        host = Host.start(dir);
        host.join("Alice");
        host.leave("Alice");
        host.join("Bob");
        host.run("vellelio stage grant Bob age_2");
        host.join("Alice");
        // Ninety-nine ticks after she rejoins the line has not come; by tick 120 it has, and it
        // appears exactly once.
        host.tick(99);
        String line = "[to Alice] While you were away the world reached Age 0, Age I, Age II";
        assertFalse(host.output().contains(line));
        host.tick(21);
        assertEquals(1, host.output().stream().filter(line::equals).count());
    }

    @Test
    void aPlayerJoiningAnAge2WorldIsGivenItsAges() {
        host = Host.start(dir);
        host.join("Bob");
        host.run("vellelio stage grant Bob age_2");
        host.join("Alice");
        // Alice never ran a command: joining a world at age_2 grants her every Age up to it.
        assertEquals(List.of("dawn", "age_0", "age_1", "age_2"), stages("Alice"));
        // Joining a team carries the Ages over too.
        host.run("vellelio stage clear Alice");
        // The loaded flag is raised only for this part so the compat layer registers, and it is
        // put back in finally so other tests see ftbteams absent.
        ModList.get().setLoaded("ftbteams", true);
        try {
            FtbTeamsCompat.register();
            FTBTeamsAPI.api().getManager().join(host.player("Alice").getUUID(), host.player("Bob").getUUID());
            assertEquals(List.of("dawn", "age_0", "age_1", "age_2"), stages("Alice"));
        } finally {
            ModList.get().setLoaded("ftbteams", false);
        }
    }

    @Test
    void aLootRollLosesTheStacksOfLockedAgesAndDisabledItems() {
        host = Host.start(dir, "[debug]", "allowSimulate = true");
        host.run("vellelio ages simulate grant age_1");
        LootTable.Builder t = LootTable.lootTable();
        for (Item i : List.of(Items.BUCKET, Items.LEAD, Items.REDSTONE_BLOCK)) { // #vellelio:age_items/disabled holds the last
            t.withPool(LootPool.lootPool().add(LootItem.lootTableItem(i)));
        }
        List<ItemStack> loot = t.build().getRandomItems(new LootParams.Builder(host.server().overworld())
                .withParameter(LootContextParams.ORIGIN, Vec3.ZERO).create(LootContextParamSets.CHEST));
        // With the world simulated at age_1, only the bucket survives the three one-item pools:
        // the lead is lost to a locked Age and the redstone block as disabled.
        assertEquals(List.of(Items.BUCKET), loot.stream().map(ItemStack::getItem).toList());
    }
}
