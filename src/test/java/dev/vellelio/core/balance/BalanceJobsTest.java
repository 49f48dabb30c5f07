/*
 * Runs the balance jobs end to end on a started host: the energy charge and audit commands,
 * per-block FE caps, energy reference runs, the ore audit, and the iron redirect applied to
 * merchant offers and to a village chest loot table. Each test starts its own host in a fresh
 * temporary directory through Host.start with extra config lines, drives it by console lines,
 * commands and ticks, then reads the host output, files under logs/ or block energy capabilities.
 * The host field is shared with stop, which shuts down whichever host the test left running.
 */
package dev.vellelio.core.balance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.vellelio.core.Host;

import host.HostServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of [balance], run from the start in the host example. */
class BalanceJobsTest {
    /**
     * Same coordinates as the processor placed by withProcessor.
     */
    static final BlockPos AT = new BlockPos(2, 64, 2);
    /**
     * Config text that redirects vanilla iron ingots to the meteoric iron ingot; used by both the
     * merchant test and the loot test.
     */
    static final String IRON = "[balance]\nmerchantRedirects = [\"minecraft:iron_ingot=vellelio:meteoric_iron_ingot\"]";

    @TempDir
    Path dir;
    HostServer host;

    @AfterEach
    void stop() {
        // A test that fails before starting a host leaves the field null.
        if (host != null) {
            host.stop();
        }
    }

    /** A server with an Ore Processor at AT placed by Alice. */
    HostServer withProcessor(String... toml) {
        // The config lines go straight to Host.start, so the caller supplies the whole section,
        // header included.
        host = Host.start(dir, toml);
        host.line(".join Alice");
        host.line(".place Alice 2 64 2 vellelio:ore_processor");
        return host;
    }

    IEnergyStorage energy(BlockPos pos, Direction side) {
        // A null side asks for the block's capability without a face; a named side lets the cap
        // test tell the neighbours apart.
        return host.server().overworld().getCapability(Capabilities.EnergyStorage.BLOCK, pos, side);
    }

    @Test
    void energyAuditReportsPerBlockTypeAndWritesTheJson() throws Exception {
        withProcessor("[debug]", "allowSimulate = true");
        // Charges 100 FE/t for 3 s, longer than the 2 s audit, so the charge covers the whole
        // audit window.
        host.run("vellelio energy charge 2 64 2 100 3");
        assertEquals(List.of("Energy audit at 0, 64, 0, radius 8, for 2 s; the report follows"),
                host.run("vellelio energy audit 8 2"));
        host.tick(40);
        List<String> out = host.output();
        // The audit closes before the charge's feed of its last tick: 39 of 40 ticks fed.
        assertTrue(out.contains("  vellelio:ore_processor x1: in 97.5, out 0.0, stored +97.5, net +0.0 FE/t"), out.toString());
        // The same figure must show up in the JSON file the audit writes under the temporary
        // directory's logs folder.
        JsonObject json = JsonParser.parseString(Files.readString(dir.resolve("logs/vellelio-energy-audit.json")))
                .getAsJsonObject();
        JsonObject row = json.getAsJsonArray("types").get(0).getAsJsonObject();
        assertEquals("vellelio:ore_processor", row.get("block").getAsString());
        assertEquals(97.5, row.get("in_fe_per_tick").getAsDouble());
        host.tick(21); // the charge line ends before the next server
    }

    @Test
    void energyChargeFeedsEachTickForItsTime() {
        withProcessor("[debug]", "allowSimulate = true");
        // 1 s is 20 ticks at up to 100 FE per tick.
        assertEquals(List.of("Charging 2, 64, 2 with up to 100 FE/t for 1 s"), host.run("vellelio energy charge 2 64 2 100 1"));
        host.tick(5);
        // After 5 ticks the block holds 5 × 100 = 500 FE.
        assertEquals(500, energy(AT, null).getEnergyStored());
        host.tick(40);
        // After 45 ticks the total is only 20 × 100 = 2000 FE, so the charge has stopped after its
        // 20 ticks.
        assertEquals(2000, energy(AT, null).getEnergyStored());
    }

    @Test
    void aCappedBlockGivesNoMoreThanItsCapPerTick() {
        // The cap is 50 FE per tick for each ore processor; the second processor sits directly
        // east of AT.
        withProcessor("[balance]", "feCap = [\"vellelio:ore_processor=50\"]");
        host.line(".place Alice 3 64 2 vellelio:ore_processor");
        // What the processor at AT takes from its capped neighbour to the east is charged to that neighbour's budget.
        assertEquals(50, energy(AT, Direction.EAST).receiveEnergy(200, false));
        // Within the same tick the east budget is already spent, so a second offer of 200 gets
        // nothing.
        assertEquals(0, energy(AT, Direction.EAST).receiveEnergy(200, false));
        // The west side has no capped neighbour, so the full 200 goes in.
        assertEquals(200, energy(AT, Direction.WEST).receiveEnergy(200, false));
        host.tick(1);
        // One tick later the east budget is back to 50.
        assertEquals(50, energy(AT, Direction.EAST).receiveEnergy(200, false));
    }

    @Test
    void energyReferenceListsAndRunsReportTheMissingTemplate() {
        host = Host.start(dir, "[debug]", "allowSimulate = true");
        // Only the shape of the list line is checked: a count in brackets and a list that includes
        // ore_processor.
        assertTrue(host.run("vellelio energy reference list").get(0).matches("Energy reference builds \\(\\d+\\): .*ore_processor.*"));
        assertEquals(List.of("Energy reference: 1 run(s) queued; results in logs/vellelio-energy-reference.json"),
                host.run("vellelio energy reference run ore_processor"));
        // The run is only queued, so its result appears in the output after a tick.
        host.tick(1);
        assertTrue(host.output().contains("Energy reference ore_processor: no template vellelio:reference/ore_processor"));
    }

    @Test
    void oreAuditPrintsTheDeviationsAndWritesTheJsonOrNamesTheMissingTable() throws Exception {
        host = Host.start(dir);
        // Default config; the audit reads the metal table from the data and writes
        // logs/vellelio-ore-audit.json.
        List<String> out = host.run("vellelio ore audit");
        assertTrue(out.get(0).startsWith("Ore audit: "), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.startsWith("  L-1 table: ")), out.toString());
        assertTrue(Files.exists(dir.resolve("logs/vellelio-ore-audit.json")));
        // Stopped first so the table file can be moved while no host runs; the second host then
        // starts without it.
        host.stop();
        // Without the table file in the data.
        Path table = Path.of(getClass().getResource("/data/vellelio/balance/metals.json").toURI());
        Path aside = table.resolveSibling("metals.json.aside");
        Files.move(table, aside);
        // The table is put back in finally even if the start throws, so later tests still find it;
        // the audit runs after the restore and still reports the table missing, so the host must
        // have read the table while starting.
        try {
            // A fresh subdirectory keeps this host's files apart from the first host's.
            host = Host.start(dir.resolve("bare"));
        } finally {
            Files.move(aside, table);
        }
        assertEquals(List.of("No metal table at data/vellelio/balance/metals.json"), host.run("vellelio ore audit"));
    }

    @Test
    void merchantOffersAreRewrittenWhenAPlayerInteracts() {
        host = Host.start(dir, IRON);
        ServerLevel level = host.server().overworld();
        // The trader is never added to the level; it only serves as the event's target.
        Trader trader = new Trader(level);
        trader.offers.add(new MerchantOffer(new ItemCost(Items.IRON_INGOT, 3), new ItemStack(Items.LEAD), 12, 1, 0.05f));
        trader.offers.add(new MerchantOffer(new ItemCost(Items.LEAD, 1), new ItemStack(Items.IRON_INGOT, 2), 12, 1, 0.05f));
        trader.offers.add(new MerchantOffer(new ItemCost(Items.BUCKET, 1), new ItemStack(Items.LEAD), 12, 1, 0.05f));
        // Posting the interact event for Alice and the trader is what triggers the rewrite.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(host.join("Alice"), InteractionHand.MAIN_HAND, trader));
        // Iron is replaced both as a cost and as a result with the counts unchanged; the bucket
        // offer holds no iron and stays as it was.
        assertEquals(List.of("3 vellelio:meteoric_iron_ingot -> 1 minecraft:lead",
                "1 minecraft:lead -> 2 vellelio:meteoric_iron_ingot", "1 minecraft:bucket -> 1 minecraft:lead"),
                OneIron.describe(trader.offers));
    }

    @Test
    void weaponsmithChestsGiveTheRedirectTargetAndNoIron() {
        host = Host.start(dir, IRON);
        var table = host.server().reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                ResourceLocation.parse("minecraft:chests/village/village_weaponsmith")));
        int iron = 0;
        int target = 0;
        // Twenty rolls of the weaponsmith chest; the test relies on at least one roll giving the
        // redirect target.
        for (int i = 0; i < 20; i++) {
            for (ItemStack s : table.getRandomItems(new LootParams.Builder(host.server().overworld())
                    .withParameter(LootContextParams.ORIGIN, Vec3.ZERO).create(LootContextParamSets.CHEST))) {
                // Counts stacks rather than items, for both vanilla iron and the redirect target.
                iron += s.is(Items.IRON_INGOT) ? 1 : 0;
                target += s.getItem() == OneIron.redirects().get(Items.IRON_INGOT) ? 1 : 0;
            }
        }
        assertEquals(0, iron);
        assertTrue(target > 0);
    }

    /** A villager as far as trading goes. */
    static final class Trader extends Entity implements Merchant {
        /**
         * getOffers hands out this same list, so the test reads back whatever the handler changed
         * in it.
         */
        final MerchantOffers offers = new MerchantOffers();

        Trader(Level level) {
            // The zombie type only supplies an entity type to the constructor; trading comes from
            // Merchant.
            super(EntityType.ZOMBIE, level);
        }

        @Override
        public MerchantOffers getOffers() {
            return offers;
        }

        /**
         * Nothing to sync or save for this test entity.
         */
        @Override
        protected void defineSynchedData(SynchedEntityData.Builder builder) {
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
        }

        @Override
        public boolean hurt(DamageSource source, float amount) {
            // Refuses all damage.
            return false;
        }
    }
}
