/*
 * Runs the "wayshrines" self-test suite. Each check is registered through `Recorder.test` as a
 * lambda that uses `SelfTest.check` and returns a summary string. `run` reads the Wayshrine data
 * once, so every test sees the same snapshot. The tests check data completeness, the current age's
 * offering, the multiblock forms, the ruin templates, the anchor shard recipes and records, and
 * the worldgen structure sets. They also time pointer searches from spawn. When TerraFirmaCraft is
 * absent, `structures` is recorded as skipped and `run` returns before the structure and locate
 * tests.
 */
package dev.vellelio.core.command;

import dev.vellelio.core.anchor.AnchorRegistry;
import dev.vellelio.core.anchor.AnchorSavedData;
import dev.vellelio.core.anchor.AnchorService;
import dev.vellelio.core.anchor.BlessingShardItem;
import dev.vellelio.core.compat.modonomicon.ShrineMultiblocks;
import dev.vellelio.core.crown.StarforgeRecipe;
import dev.vellelio.core.gate.RecipeGate;
import dev.vellelio.core.gate.RecipeMaster;
import dev.vellelio.core.wayshrine.WayshrineData;
import dev.vellelio.core.wayshrine.WayshrineDataLoader;
import dev.vellelio.core.wayshrine.WayshrinePlacement;
import dev.vellelio.core.wayshrine.WayshrinePointer;
import dev.vellelio.core.wayshrine.WayshrineRegistry;
import dev.vellelio.core.wayshrine.WayshrineService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.fml.ModList;

/**
 * Self-tests for the Wayshrines: the data has an offering and a rite for every age, the current
 * offering is a registered item, the forms are multiblocks with one core and one light each,
 * the ruin templates hold one core, the anchor shards and records are consistent, the worldgen
 * sets use {@code tfc:climate} where TFC is present, and the pointer's reach from spawn is timed.
 */
public final class WayshrineSuite implements SelfTest.Suite {
    /** The worldgen Wayshrine types; their structures need TerraFirmaCraft. */
    static final List<String> WORLDGEN = List.of("forest_ring", "steppe_stones", "swamp_altar",
            "desert_arch", "mountain_spire", "reef_altar", "volcanic_ring");

    /**
     * The server whose registries, recipes, levels and saved data the tests read.
     */
    private final MinecraftServer server;

    public WayshrineSuite(MinecraftServer server) { this.server = server; }

    /**
     * The suite name under which the Recorder groups these results.
     */
    @Override public String name() { return "wayshrines"; }

    /**
     * Uses the RecipeGate master's entries when `master` returns non-null. Otherwise it copies the
     * recipe manager's recipes into a new list.
     */
    private List<RecipeHolder<?>> allRecipes() {
        RecipeMaster m = RecipeGate.master(server.getRecipeManager());
        if (m != null) return m.entries().stream().map(RecipeMaster.Entry::holder).toList();
        return new ArrayList<>(server.getRecipeManager().getRecipes());
    }

    @Override
    public void run(SelfTest.Recorder r) {
        // Read once, so all tests in this run see the same data snapshot even if a reload happens
        // mid-run.
        WayshrineData d = WayshrineDataLoader.current();

        // Requires no loader errors, all seven worldgen types plus `wind_shrine`, and an offering
        // and a rite for each key from age_1 to age_6. The summary lists the type count and the
        // offering and rite keys.
        r.test("data_loaded", () -> {
            SelfTest.check(d.errors().isEmpty(), "errors " + d.errors());
            for (String t : WORLDGEN) SelfTest.check(d.type(t).isPresent(), "type " + t + " missing");
            SelfTest.check(d.type("wind_shrine").isPresent(), "the Wind Shrine type is missing");
            for (int a = 1; a <= 6; a++) {
                SelfTest.check(d.offerings().containsKey("age_" + a), "no offering for age_" + a);
                SelfTest.check(d.rites().containsKey("age_" + a), "no rite for age_" + a);
            }
            return d.types().size() + " types, offerings " + d.offerings().keySet()
                    + ", rites " + d.rites().keySet();
        });

        // The current age's offering must be a registered item; other unregistered offerings are only reported.
        r.test("offering_of_current_age", () -> {
            Map<String, String> unknown = WayshrineDataLoader.unknownOfferings(d);
            String now = WayshrineService.currentAge(server).id();
            Optional<String> want = d.offeringFor(WayshrineService.currentAge(server));
            // Passes when the current age has no offering yet, or when its id parses to a key in
            // the item registry.
            SelfTest.check(want.isEmpty() || BuiltInRegistries.ITEM
                    .containsKey(ResourceLocation.parse(want.get())),
                    "the offering of " + now + " " + want + " is not registered");
            return now + " wants " + want.orElse("nothing yet")
                    + (unknown.isEmpty() ? "; every offering item is registered" : "; not registered yet: " + unknown);
        });

        // For every type, the Modonomicon multiblock must be loaded. Placed unrotated at the spawn
        // column, its '0' key must resolve to exactly the anchor position, and the type's light
        // key to exactly one position.
        r.test("restored_forms", () -> {
            ServerLevel level = server.overworld();
            List<String> out = new ArrayList<>();
            for (WayshrineData.Type t : d.types().values()) {
                ResourceLocation mb = ResourceLocation.parse(t.multiblock());
                SelfTest.check(ShrineMultiblocks.get(mb).isPresent(), mb + " not loaded by Modonomicon");
                // The anchor sits one block above the overworld's minimum build height at the
                // spawn's x and z.
                BlockPos anchor = level.getSharedSpawnPos().atY(level.getMinBuildHeight() + 1);
                SelfTest.check(ShrineMultiblocks.positions(level, anchor, mb, Rotation.NONE, '0')
                        .equals(List.of(anchor)), mb + ": the core is not the anchor");
                SelfTest.check(ShrineMultiblocks.positions(level, anchor, mb, Rotation.NONE,
                        t.lightKey()).size() == 1, mb + ": no single light " + t.lightKey());
                out.add(t.id());
            }
            return "forms of " + out;
        });

        // Each type's template must fit within 11 by 8 by 11 blocks. It must also contain exactly
        // one core block at `coreOffset`, and that core's NBT `type` string must equal the type
        // id. The summary lists each type with its size.
        r.test("ruin_templates", () -> {
            ServerLevel level = server.overworld();
            List<String> out = new ArrayList<>();
            for (WayshrineData.Type t : d.types().values()) {
                Optional<StructureTemplate> tpl = WayshrinePlacement.template(level, t.id());
                SelfTest.check(tpl.isPresent(), t.structure() + " missing");
                Vec3i size = tpl.get().getSize();
                SelfTest.check(size.getX() <= 11 && size.getY() <= 8 && size.getZ() <= 11,
                        t.id() + " is larger than 11 by 8 by 11: " + size);
                // one core, in the bottom layer, in the centre column, and it names its type
                List<StructureTemplate.StructureBlockInfo> cores = tpl.get().filterBlocks(
                        BlockPos.ZERO, new StructurePlaceSettings(), WayshrineRegistry.CORE.get());
                SelfTest.check(cores.size() == 1 && cores.get(0).pos()
                                .equals(WayshrinePlacement.coreOffset(tpl.get())),
                        t.id() + ": one core in the bottom-layer centre, found "
                                + cores.stream().map(x -> x.pos().toShortString()).toList());
                SelfTest.check(cores.get(0).nbt() != null
                                && t.id().equals(cores.get(0).nbt().getString("type")),
                        t.id() + ": the core names its type");
                out.add(t.id() + " " + size.getX() + "x" + size.getY() + "x" + size.getZ());
            }
            return String.join(", ", out);
        });

        // Collects the shard tier of every Starforge recipe; a negative tier means the result is
        // not a shard and is skipped. Each shard recipe must use vellelio:anchor_chord, and each
        // tier may appear once. Tiers 0 to 8 must each have a recipe and a non-empty
        // vellelio:anchor/ring_n tag. Problems are gathered first, so one failure reports all of
        // them.
        r.test("anchor_shards", () -> {
            List<String> problems = new ArrayList<>();
            Set<Integer> tiers = new TreeSet<>();
            for (RecipeHolder<?> h : allRecipes()) {
                Recipe<?> recipe = h.value();
                if (!(recipe instanceof StarforgeRecipe sf)) continue;
                int t = BlessingShardItem.tier(sf.result());
                if (t < 0) continue;
                if (!sf.chord().equals(ResourceLocation.fromNamespaceAndPath("vellelio", "anchor_chord")))
                    problems.add(h.id() + " is not on anchor_chord");
                // `TreeSet.add` returns false for a tier already seen, which marks the second
                // recipe for that tier.
                if (!tiers.add(t)) problems.add("a second recipe for tier " + t + ": " + h.id());
            }
            for (int n = 0; n < 9; n++) {
                TagKey<Item> tag = TagKey.create(Registries.ITEM,
                        ResourceLocation.fromNamespaceAndPath("vellelio", "anchor/ring_" + n));
                // A tag that is missing counts as size 0, so it is reported the same way as an
                // empty tag.
                if (BuiltInRegistries.ITEM.getTag(tag)
                        .map(x -> x.size()).orElse(0) == 0)
                    problems.add("#" + tag.location() + " is empty");
                if (!tiers.contains(n)) problems.add("no shard recipe for tier " + n);
            }
            SelfTest.check(problems.isEmpty(), String.join("; ", problems));
            return "nine shard recipes, nine ring tags";
        });

        // a record whose chunk is loaded must still have a Sky Anchor block at its position
        r.test("anchor_records", () -> {
            // Only records whose dimension exists and whose position is loaded are checked, so the
            // test does not load chunks. Each stale record is listed by dimension and position.
            List<String> stale = new ArrayList<>();
            var all = AnchorSavedData.get(server).anchors();
            all.forEach((where, t) -> {
                ServerLevel l = server.getLevel(where.dimension());
                if (l != null && l.isLoaded(where.pos())
                        && !l.getBlockState(where.pos()).is(AnchorRegistry.SKY_ANCHOR.get()))
                    stale.add(where.dimension().location() + " " + where.pos().toShortString());
            });
            SelfTest.check(stale.isEmpty(), "anchor records without an anchor: " + stale);
            // The summary adds whether `AnchorService.ageOpen` reports the Space Age as open.
            return all.size() + " anchors, Space Age "
                    + (AnchorService.ageOpen(server) ? "open" : "closed");
        });

        // The skip is recorded under the `structures` name. The early return also leaves
        // `locate_from_spawn` unrun.
        if (!ModList.get().isLoaded("tfc")) {
            r.test("structures", () -> "skipped: no TerraFirmaCraft (the worldgen files need it)");
            return;
        }

        // For each worldgen type, the structure and the structure set `vellelio:wayshrine/<type>`
        // must be loaded. The set's placement type, looked up by its registry key, must be
        // tfc:climate.
        r.test("structures", () -> {
            Registry<Structure> structures = server.registryAccess().registryOrThrow(Registries.STRUCTURE);
            Registry<StructureSet> sets = server.registryAccess().registryOrThrow(Registries.STRUCTURE_SET);
            ResourceLocation climate = ResourceLocation.fromNamespaceAndPath("tfc", "climate");
            for (String t : WORLDGEN) {
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath("vellelio", "wayshrine/" + t);
                SelfTest.check(structures.containsKey(id), "structure " + id + " not loaded");
                StructureSet set = sets.get(ResourceKey.create(Registries.STRUCTURE_SET, id));
                SelfTest.check(set != null, "structure set " + id + " not loaded");
                ResourceLocation type = BuiltInRegistries.STRUCTURE_PLACEMENT
                        .getKey(set.placement().type());
                SelfTest.check(climate.equals(type), id + " placement is " + type + ", not tfc:climate");
            }
            // The structure tag must hold exactly as many entries as WORLDGEN (seven); an extra or
            // a missing entry fails with the count it holds.
            int tagged = structures.getTag(WayshrineService.STRUCTURES).map(x -> x.size()).orElse(0);
            SelfTest.check(tagged == WORLDGEN.size(), "#vellelio:wayshrine holds " + tagged);
            return WORLDGEN.size() + " structures with tfc:climate sets";
        });

        // how far the pointer finds each worldgen type from spawn, and how long the search takes
        r.test("locate_from_spawn", () -> {
            ServerLevel level = server.overworld();
            var spawn = level.getSharedSpawnPos();
            List<String> out = new ArrayList<>();
            for (String t : WORLDGEN) {
                long t0 = System.nanoTime();
                Optional<WayshrinePointer.Target> found = WayshrinePointer.search(level, spawn, t, false);
                long ms = (System.nanoTime() - t0) / 1_000_000L;
                out.add(t + " " + found.map(f -> "at " + f.pos().getX() + " " + f.pos().getZ()
                        + ", " + (int) Math.sqrt(f.pos().distSqr(spawn.atY(f.pos().getY()))) + " blocks")
                        .orElse("out of reach") + " (" + ms + " ms)");
            }
            return String.join("; ", out);
        });
    }
}
