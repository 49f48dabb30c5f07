/*
 * Runs the Starfall and Sky Harvest self-test: run registers each named check with the recorder,
 * and each check lambda reports problems through SelfTest.check or SelfTest.checkEquals and
 * returns a short summary string. The checks read loaded JSON data, the item and block registries,
 * tags, the server's recipe manager, its reloadable loot tables and the overworld's block
 * capabilities. The server passed to the constructor is the one shared handle through which the
 * recipe, loot, capability and aurora checks reach the running game. Tag keys are rebuilt from
 * string ids on each use.
 */
package dev.vellelio.core.command;

import dev.vellelio.core.sky.AuroraService;
import dev.vellelio.core.sky.HarvestRegistry;
import dev.vellelio.core.sky.SkyHarvestDataLoader;
import dev.vellelio.core.sky.SkyRegistry;
import dev.vellelio.core.sky.StarfallData;
import dev.vellelio.core.sky.StarfallDataLoader;
import dev.vellelio.core.sky.StormRodBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;

/**
 * The Starfall and Sky Harvest suite of the self-test.
 */
public final class SkySuite implements SelfTest.Suite {

    /**
     * Set once in the constructor; the recipe, loot table, energy capability, aurora and
     * mineral-mix checks all read from it.
     */
    private final MinecraftServer server;

    public SkySuite(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public String name() {
        return "sky";
    }

    /**
     * Builds a fresh item tag key from a namespaced id string on every call;
     * ResourceLocation.parse rejects a malformed id with an exception rather than a false result.
     */
    private static TagKey<Item> itemTag(String id) {
        return TagKey.create(Registries.ITEM, ResourceLocation.parse(id));
    }

    /**
     * Block counterpart of itemTag, used for the c: and tfc: block tags below.
     */
    private static TagKey<Block> blockTag(String id) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.parse(id));
    }

    @Override
    public void run(SelfTest.Recorder r) {
        // Fails first if the Starfall data did not load, then requires every block id in each
        // metal's mass map to name a registered block; the summary lists the age and size keys the
        // data defines.
        r.test("starfall_data", () -> {
            StarfallData d = StarfallDataLoader.current();
            SelfTest.check(d.valid(), "data/vellelio/vellelio_sky/starfall.json not loaded");
            for (StarfallData.Metal m : d.metals().values()) {
                for (String b : m.mass().keySet()) {
                    // An id string that cannot be parsed throws from ResourceLocation.parse
                    // instead of producing this check's message.
                    SelfTest.check(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.parse(b)),
                            "metal " + m.id() + ": unknown block " + b);
                }
            }
            return "Ages " + d.ages().keySet() + ", sizes " + d.sizes().keySet();
        });

        r.test("not_ores", () -> {
            List<String> bad = new ArrayList<>();
            for (var i : SkyRegistry.items()) {
                // Item tags are tested through a stack, so each registered item is wrapped in a
                // one-item ItemStack first.
                ItemStack s = new ItemStack(i.get());
                if (s.is(itemTag("c:ores")) || s.is(itemTag("c:raw_materials"))) bad.add(i.getId().toString());
            }
            for (var b : SkyRegistry.blocks()) {
                // Only the default block state is tested; tag membership in vanilla is per block,
                // so any state gives the same answer.
                if (b.get().defaultBlockState().is(blockTag("c:ores"))
                        || b.get().defaultBlockState().is(blockTag("c:stones"))) {
                    bad.add(b.getId() + " (block)");
                }
            }
            // Collecting every offender first and comparing against an empty list makes one
            // failure name all of them, rather than stopping at the first.
            SelfTest.checkEquals(List.of(), bad, "sky items or blocks in c:ores, c:raw_materials or c:stones");
            return SkyRegistry.items().size() + " items, " + SkyRegistry.blocks().size() + " blocks";
        });

        r.test("no_collapse_tags", () -> {
            // No Starfall block may sit in any of TFC's collapse or landslide tags.
            List<String> bad = new ArrayList<>();
            // When TFC is absent these tags are empty, so the loop finds nothing and the check
            // passes; the returned text tells the two cases apart.
            List<TagKey<Block>> canTags = List.of(blockTag("tfc:can_collapse"), blockTag("tfc:can_landslide"),
                    blockTag("tfc:can_trigger_collapse"), blockTag("tfc:can_start_collapse"));
            for (var t : canTags) {
                for (var b : SkyRegistry.blocks()) {
                    if (b.get().defaultBlockState().is(t)) bad.add(b.getId() + " in #" + t.location());
                }
            }
            SelfTest.checkEquals(List.of(), bad, "Starfall blocks in TFC collapse or landslide tags");
            return ModList.get().isLoaded("tfc") ? "checked against TFC's collapse and landslide tags" : "TFC not loaded";
        });

        r.test("tool_tiers", () -> {
            // Sky Rock needs a pickaxe; the meteorite blocks need wrought iron, starsteel needs steel.
            SelfTest.check(SkyRegistry.SKY_ROCK.get().defaultBlockState().is(BlockTags.MINEABLE_WITH_PICKAXE),
                    "sky_rock not mineable with a pickaxe");
            // Each of these three blocks must be pickaxe-mineable and in needs_diamond_tool, the
            // tier this suite treats as wrought iron.
            for (var b : List.of(SkyRegistry.METEORITE, SkyRegistry.STARSTEEL_METEORITE, SkyRegistry.STARFALL_CORE)) {
                SelfTest.check(b.get().defaultBlockState().is(BlockTags.MINEABLE_WITH_PICKAXE),
                        b.getId() + " not mineable with a pickaxe");
                SelfTest.check(b.get().defaultBlockState().is(BlockTags.NEEDS_DIAMOND_TOOL),
                        b.getId() + " not in needs_diamond_tool (wrought iron and up)");
            }
            // Starsteel must sit one tier higher, and the plain meteorite must not, so the two
            // together pin each block to exactly its intended tier.
            SelfTest.check(SkyRegistry.STARSTEEL_METEORITE.get().defaultBlockState().is(BlockTags.INCORRECT_FOR_DIAMOND_TOOL),
                    "starsteel_meteorite not in incorrect_for_diamond_tool (steel and up)");
            SelfTest.check(!SkyRegistry.METEORITE.get().defaultBlockState().is(BlockTags.INCORRECT_FOR_DIAMOND_TOOL),
                    "meteorite needs more than wrought iron");
            return "ok";
        });

        r.test("one_source", () -> {
            // The chunks, the meteorites and the core come from craters only, never from a recipe.
            Set<Item> raw = Set.of(
                    SkyRegistry.METEORIC_IRON_CHUNK.get(), SkyRegistry.STARSTEEL_CHUNK.get(),
                    SkyRegistry.METEORITE_ITEM.get(), SkyRegistry.STARSTEEL_METEORITE_ITEM.get(),
                    SkyRegistry.STARFALL_CORE_ITEM.get());
            List<String> bad = new ArrayList<>();
            // Walks every loaded recipe and compares only the result item type; count and stack
            // data are ignored.
            for (RecipeHolder<?> h : server.getRecipeManager().getRecipes()) {
                ItemStack out;
                try {
                    // Some recipe types can throw when asked for a static result; those recipes
                    // are skipped rather than failing the whole check.
                    out = h.value().getResultItem(server.registryAccess());
                } catch (RuntimeException e) {
                    continue;
                }
                if (out != null && raw.contains(out.getItem())) bad.add(h.id().toString());
            }
            SelfTest.checkEquals(List.of(), bad, "recipes that make a raw sky material (only craters give them)");
            return server.getRecipeManager().getRecipes().size() + " recipes checked";
        });

        r.test("sky_harvest", () -> {
            SelfTest.check(SkyHarvestDataLoader.loaded(), "data/vellelio/vellelio_sky/sky_harvest.json not loaded");
            // Compares item instances by identity, so the configured storm result must resolve to
            // exactly the registered storm glass item.
            SelfTest.check(StormRodBlockEntity.result() == HarvestRegistry.STORM_GLASS_ITEM.get(),
                    "storm.result is not vellelio:storm_glass");
            // The storm input has to match at least one registered item.
            String in = SkyHarvestDataLoader.current().storm().input();
            boolean any = false;
            // Scans the whole item registry and stops at the first item the storm rod accepts as
            // input; any one match passes.
            for (Item i : BuiltInRegistries.ITEM) {
                if (StormRodBlockEntity.isInput(new ItemStack(i))) { any = true; break; }
            }
            SelfTest.check(any, "storm.input " + in + " matches no item");
            // Sky Harvest items stay out of c:ores and c:raw_materials.
            List<String> bad = new ArrayList<>();
            for (var i : HarvestRegistry.items()) {
                ItemStack s = new ItemStack(i.get());
                if (s.is(itemTag("c:ores")) || s.is(itemTag("c:raw_materials"))) bad.add(i.getId().toString());
            }
            SelfTest.checkEquals(List.of(), bad, "Sky Harvest items in c:ores or c:raw_materials");
            // Locale.ROOT keeps the decimal point a dot whatever the server's default locale; the
            // band is computed live from the server.
            return "storm input " + in + ", aurora band at or below "
                    + String.format(Locale.ROOT, "%.2f", AuroraService.band(server))
                    + " C at Y " + SkyHarvestDataLoader.current().aurora().referenceY();
        });

        r.test("no_energy", () -> {
            // No sky block may expose an energy capability on any side.
            List<String> bad = new ArrayList<>();
            // The blocks list holds every Starfall block plus the three Sky Harvest blocks;
            // loot_tables builds the same set.
            List<Block> blocks = new ArrayList<>();
            SkyRegistry.blocks().forEach(b -> blocks.add(b.get()));
            blocks.addAll(List.of(HarvestRegistry.STORM_GLASS.get(), HarvestRegistry.STORM_ROD.get(),
                    HarvestRegistry.AURORA_NET.get()));
            ServerLevel level = server.overworld();
            for (Block b : blocks) {
                BlockState state = b.defaultBlockState();
                // A block entity is created detached at BlockPos.ZERO and given the overworld as
                // its level, so capability providers that read the entity or its level get
                // something to work with.
                BlockEntity be = b instanceof EntityBlock eb ? eb.newBlockEntity(BlockPos.ZERO, state) : null;
                if (be != null) be.setLevel(level);
                for (Direction d : Direction.values()) {
                    // Each of the six directions is queried separately, so one side exposing
                    // energy is enough to report the block.
                    if (Capabilities.EnergyStorage.BLOCK.getCapability(level, BlockPos.ZERO, state, be, d) != null) {
                        bad.add(BuiltInRegistries.BLOCK.getKey(b) + " " + d);
                    }
                }
            }
            SelfTest.checkEquals(List.of(), bad, "sky blocks with an energy capability");
            return blocks.size() + " blocks, six sides each";
        });

        r.test("harvest_one_source", () -> {
            // Storm glass and aurora light come from the rod and the net only, never from a recipe.
            Set<Item> made = Set.of(HarvestRegistry.STORM_GLASS_ITEM.get(), HarvestRegistry.AURORA_LIGHT_BUCKET.get());
            List<String> bad = new ArrayList<>();
            for (RecipeHolder<?> h : server.getRecipeManager().getRecipes()) {
                ItemStack out;
                try {
                    out = h.value().getResultItem(server.registryAccess());
                } catch (RuntimeException e) {
                    continue;
                }
                // Same skipping of throwing recipes as one_source, but against the storm glass
                // item and the aurora light bucket.
                if (out != null && made.contains(out.getItem())) bad.add(h.id().toString());
            }
            SelfTest.checkEquals(List.of(), bad, "recipes that make storm glass or aurora light (only the rod and the net do)");
            return "ok";
        });

        r.test("loot_tables", () -> {
            // Every sky and Sky Harvest block needs a loot table.
            List<String> missing = new ArrayList<>();
            List<Block> withHarvest = new ArrayList<>();
            SkyRegistry.blocks().forEach(b -> withHarvest.add(b.get()));
            withHarvest.addAll(List.of(HarvestRegistry.STORM_GLASS.get(), HarvestRegistry.STORM_ROD.get(),
                    HarvestRegistry.AURORA_NET.get()));
            for (Block b : withHarvest) {
                // A block whose loot table key has no loaded table resolves to LootTable.EMPTY,
                // which the identity comparison catches.
                ResourceKey<LootTable> key = b.getLootTable();
                if (server.reloadableRegistries().getLootTable(key) == LootTable.EMPTY) missing.add(key.location().toString());
            }
            SelfTest.checkEquals(List.of(), missing, "sky blocks without a loot table");
            return "ok";
        });

        r.test("mineral_mixes", () -> {
            // Without Immersive Engineering the check returns early and counts as passed with this
            // note.
            if (!ModList.get().isLoaded("immersiveengineering")) return "Immersive Engineering not loaded";
            List<String> missing = new ArrayList<>();
            for (StarfallData.Metal m : StarfallDataLoader.current().metals().values()) {
                // Each metal's mix field is parsed as a recipe id; an id with no recipe is
                // reported, and an unparsable id throws.
                if (server.getRecipeManager().byKey(ResourceLocation.parse(m.mix())).isEmpty()) missing.add(m.mix());
            }
            SelfTest.checkEquals(List.of(), missing, "IE mineral mixes of the Starfall metals");
            return "ok";
        });
    }
}
