/*
 * Runs named checks against a live server for the Lens Crown: chord library size, the crown
 * multiblock's position count, which starforge recipes loaded, that each alloy ingot comes from at
 * most one starforge recipe and from nothing else, the live recipe count once age 9 is unlocked,
 * and that listed pack recipes still reference their alloy. Each check is registered through the
 * Recorder, and SelfTest.check fails it with the given message. Recipe scans go through
 * allRecipes, which prefers RecipeGate's master list over the recipe manager.
 */
package dev.vellelio.core.command;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.compat.modonomicon.ShrineMultiblocks;
import dev.vellelio.core.crown.ChordLibrary;
import dev.vellelio.core.crown.CrownRegistry;
import dev.vellelio.core.crown.CrownService;
import dev.vellelio.core.crown.StarforgeRecipe;
import dev.vellelio.core.gate.RecipeGate;
import dev.vellelio.core.gate.RecipeMaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * SelfTest suite for the Lens Crown: chord library, multiblock, starforge
 * recipes and the recipes that must still hold their alloys.
 */
public final class CrownSuite implements SelfTest.Suite {
    /** Starforge recipe names the library is expected to load. */
    public static final List<String> LIBRARY = List.of(
            "starlit_iron", "cloudsteel", "arcane_lens",
            "aurora_steel", "industrial_lens", "halo_steel", "electric_lens",
            "void_steel", "information_lens", "quasar_alloy", "space_lens", "firmament_alloy",
            "quantum_lens",
            "blessing_shard_0", "blessing_shard_1", "blessing_shard_2", "blessing_shard_3",
            "blessing_shard_4", "blessing_shard_5", "blessing_shard_6", "blessing_shard_7",
            "blessing_shard_8");

    /** Recipe id -> alloy it must still hold (read from pack data). */
    public static final Map<String, String> V4A = new LinkedHashMap<>();
    static {
        // Insertion order is kept by the LinkedHashMap, so v4a_chain looks the recipes up and
        // reports problems in this order.
        V4A.put("vellelio:sequenced_assembly/arcane_keystone", "starlit_iron");
        V4A.put("vellelio:ritual/arcane_keystone", "starlit_iron");
        V4A.put("vellelio:crafting/pressure_core", "cloudsteel");
        V4A.put("vellelio:arc_furnace/humming_core", "aurora_steel");
        V4A.put("vellelio:crafting/data_matrix", "halo_steel");
        V4A.put("vellelio:fusion/star_chart", "void_steel");
        V4A.put("vellelio:fusion/quantum_core", "quasar_alloy");
        V4A.put("vellelio:fusion/ultimate_singularity", "firmament_alloy");
    }

    /**
     * Source of the recipe manager, registry access, overworld and age state used by every test.
     */
    private final MinecraftServer server;

    public CrownSuite(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public String name() {
        return "crown";
    }

    /**
     * When RecipeGate holds a master list, its entries' holders are returned. Otherwise the recipe
     * manager's current recipes are copied into a new list.
     */
    private List<RecipeHolder<?>> allRecipes() {
        var master = RecipeGate.master(server.getRecipeManager());
        if (master != null) {
            return master.entries().stream().map(RecipeMaster.Entry::holder).toList();
        }
        return new ArrayList<>(server.getRecipeManager().getRecipes());
    }

    /**
     * Matches on the recipe object's class, not on its recipe type id.
     */
    private static boolean isStarforge(RecipeHolder<?> h) {
        return h.value() instanceof StarforgeRecipe;
    }

    @Override
    public void run(SelfTest.Recorder r) {
        r.test("chord_library", () -> {
            ChordLibrary lib = ChordLibrary.current();
            // Any rejected chord fails the test before the count is checked; exactly 14 accepted
            // chords are required.
            SelfTest.check(lib.errors().isEmpty(), "rejected: " + lib.errors());
            SelfTest.check(lib.chords().size() == 14,
                    "14 chords expected, got " + lib.chords().size());
            return lib.chords().size() + " chords";
        });

        r.test("multiblock", () -> {
            SelfTest.check(ShrineMultiblocks.get(CrownService.CROWN_ID).isPresent(),
                    CrownService.CROWN_ID + " not loaded");
            // Checks the ring at x=0, z=0, four blocks below the overworld build limit (y=316 if
            // the limit is 320). Only total(), the number of counted positions in the template, is
            // asserted, not whether the blocks are present.
            ShrineMultiblocks.RingCheck c =
                    CrownService.check(server.overworld(), new BlockPos(0, server.overworld().getMaxBuildHeight() - 4, 0));
            SelfTest.check(c.total() == 53, "53 counted positions expected, got " + c.total());
            return "53 positions";
        });

        r.test("library_loaded", () -> {
            // Collects the paths of vellelio starforge recipes, such as "starforge/cloudsteel",
            // sorted; each LIBRARY name is looked up with that prefix added.
            TreeSet<String> loaded = new TreeSet<>();
            for (RecipeHolder<?> h : allRecipes()) {
                if (!isStarforge(h)) continue;
                if (!h.id().getNamespace().equals("vellelio")) continue;
                loaded.add(h.id().getPath());
            }
            // Recipes whose load conditions fail are dropped by the recipe manager.
            List<String> missing = LIBRARY.stream().filter(n -> !loaded.contains("starforge/" + n)).toList();
            SelfTest.check(missing.isEmpty(),
                    (LIBRARY.size() - missing.size()) + "/22"
                            + " library recipes loaded; skipped by their conditions (sky material missing): " + missing);
            // Up to three starforge recipes beyond the 22 library ones are tolerated.
            SelfTest.check(loaded.size() <= 25,
                    "more than 25 starforge recipes: " + loaded.size());
            return "22 recipes";
        });

        r.test("one_recipe_per_alloy", () -> {
            // No second path to an alloy, anywhere.
            List<String> problems = new ArrayList<>();
            Map<ResourceLocation, Integer> forged = new HashMap<>();
            Set<ResourceLocation> alloys = new HashSet<>();
            // Each alloy name becomes an item id, e.g. "cloudsteel" gives
            // vellelio:cloudsteel_ingot.
            CrownRegistry.ALLOY_NAMES.forEach(a -> alloys.add(ResourceLocation.fromNamespaceAndPath("vellelio", a + "_ingot")));
            for (RecipeHolder<?> h : allRecipes()) {
                ResourceLocation out;
                try {
                    // Some recipes throw when asked for their result item; those are skipped, not
                    // reported.
                    out = BuiltInRegistries.ITEM.getKey(h.value().getResultItem(server.registryAccess()).getItem());
                } catch (RuntimeException e) {
                    continue;
                }
                if (!alloys.contains(out)) continue;
                if (isStarforge(h)) {
                    forged.merge(out, 1, Integer::sum);
                } else {
                    // Any non-starforge recipe whose output is an alloy ingot is a failure,
                    // whatever its namespace.
                    problems.add(h.id() + " makes " + out + " outside the Lens Crown");
                }
            }
            forged.forEach((id, n) -> {
                // Two starforge recipes both producing vellelio:cloudsteel_ingot would add
                // "vellelio:cloudsteel_ingot has 2 starforge recipes".
                if (n > 1) problems.add(id + " has " + n + " starforge recipes");
            });
            SelfTest.check(problems.isEmpty(), String.join("; ", problems));
            return "no alloy outside vellelio:starforge, at most one recipe each";
        });

        r.test("live_after_age_9", () -> {
            // Returns a skip note rather than failing while age 9 is locked.
            if (!AgeService.state(server).snapshot().isUnlocked(AgeId.AGE_9)) {
                return "skipped: age_9 is not unlocked (ages simulate grant age_9 first)";
            }
            // Reads the recipe manager directly by starforge type, bypassing allRecipes, and
            // counts only the vellelio ones.
            long live = server.getRecipeManager().getAllRecipesFor(CrownRegistry.STARFORGE_TYPE.get()).stream()
                    .filter(h -> h.id().getNamespace().equals("vellelio")).count();
            SelfTest.check(live == 22L,
                    "22 live starforge recipes expected in age_9, got " + live);
            return "22 live";
        });

        r.test("v4a_chain", () -> {
            // The encoded recipe must name its alloy or its age's celestial alloy.
            RegistryOps<JsonElement> ops = server.registryAccess().createSerializationContext(JsonOps.INSTANCE);
            List<String> problems = new ArrayList<>();
            for (Map.Entry<String, String> e : V4A.entrySet()) {
                Optional<RecipeHolder<?>> h = allRecipes().stream()
                        .filter(x -> x.id().toString().equals(e.getKey())).findFirst();
                if (h.isEmpty()) {
                    problems.add(e.getKey() + " missing");
                    continue;
                }
                // A failed encode yields an empty string, so neither text search matches and the
                // recipe is reported as lacking its alloy.
                String json = Recipe.CODEC.encodeStart(ops, h.get().value()).result()
                        .map(Object::toString).orElse("");
                String alloy = "vellelio:" + e.getValue() + "_ingot";
                // Each alloy maps to age 3 plus its index in ALLOY_NAMES; an alloy at index 2 is
                // accepted as "vellelio:celestial_alloy/age_5". A name absent from ALLOY_NAMES
                // gives index -1, so age 2.
                int age = 3 + CrownRegistry.ALLOY_NAMES.indexOf(e.getValue());
                if (!json.contains(alloy) && !json.contains("vellelio:celestial_alloy/age_" + age)) {
                    problems.add(e.getKey() + " lacks " + alloy);
                }
            }
            SelfTest.check(problems.isEmpty(), "V4A (pack data, M15): " + String.join("; ", problems));
            return V4A.size() + " recipes hold their alloys";
        });

    }
}
