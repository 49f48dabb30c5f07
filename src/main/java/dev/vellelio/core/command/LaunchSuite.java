/*
 * Registers eight named tests that check the launch complex against the live server. They cover
 * the loaded launch data and its modules, the fuel fluid tag, what modules return, recipe outputs
 * and ingredients, item and block tags, and the multiblock's counted positions. The recipe tests
 * go through allRecipes, which prefers the entries of the recipe master that RecipeGate finds and
 * otherwise falls back to the recipe manager. Checks tied to an optional mod run only when that
 * mod id is loaded, and each test returns a one-line summary.
 */
package dev.vellelio.core.command;

import com.mojang.serialization.JsonOps;

import dev.vellelio.core.compat.modonomicon.ShrineMultiblocks;
import dev.vellelio.core.gate.RecipeGate;
import dev.vellelio.core.gate.RecipeMaster;
import dev.vellelio.core.launch.LaunchControlBlockEntity;
import dev.vellelio.core.launch.LaunchData;
import dev.vellelio.core.launch.LaunchDataLoader;
import dev.vellelio.core.launch.LaunchRegistry;
import dev.vellelio.core.launch.LaunchService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.fml.ModList;

/**
 * Self-test suite for the launch complex: its data, fuel tag, returns, recipes,
 * multiblock and block tags.
 */
public final class LaunchSuite implements SelfTest.Suite {

	/** Counted positions of the launch complex multiblock. */
	public static final int COUNTED = 110;

	/**
	 * The server whose recipes, registries and overworld the tests read.
	 */
	private final MinecraftServer server;

	public LaunchSuite(MinecraftServer server) {
		this.server = server;
	}

	@Override
	public String name() {
		return "launch";
	}

	/** All recipes, taken from the recipe master when there is one. */
	private List<RecipeHolder<?>> allRecipes() {
		// When RecipeGate yields no master, the manager's recipes are copied into a new list;
		// otherwise each master entry is mapped to its holder.
		RecipeMaster m = RecipeGate.master(server.getRecipeManager());
		if (m != null) {
			return m.entries().stream().map(RecipeMaster.Entry::holder).toList();
		}
		return new ArrayList<>(server.getRecipeManager().getRecipes());
	}

	@Override
	public void run(SelfTest.Recorder r) {
		r.test("data", () -> {
			LaunchData d = LaunchDataLoader.current();
			// Validity and an empty error list are checked separately, so data that loads but has
			// rejected entries still fails.
			SelfTest.check(d.valid(), "fuel.json not loaded: " + d.errors());
			SelfTest.check(d.errors().isEmpty(), "rejected: " + d.errors());
			SelfTest.check(d.module("vellelio:sampler_module").isPresent(), "the sampler module has no module file");
			SelfTest.check(d.module("vellelio:deep_space_module").isPresent(), "the deep-space module has no module file");
			return "fuel #" + d.fuel().get().fluidTag() + ", " + d.fuel().get().launchMb()
				+ " mB, " + d.steps().size() + " steps; modules " + d.modules().keySet();
		});

		// The fuels the launch accepts, read from the fuel tag.
		r.test("fuel_tag", () -> {
			var tag = LaunchControlBlockEntity.fuelTag();
			SelfTest.check(tag != null, "no fuel tag");
			List<String> fluids = new java.util.ArrayList<>();
			// getTagOrEmpty yields nothing for an unbound tag, so an absent tag fails the
			// emptiness check below.
			net.minecraft.core.registries.BuiltInRegistries.FLUID.getTagOrEmpty(tag)
				.forEach(h -> fluids.add(net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(h.value()).toString()));
			SelfTest.check(!fluids.isEmpty(), "#" + tag.location() + " holds no fluid");
			// Diesel and kerosene are only required when the mod with id immersivepetroleum is
			// loaded.
			if (ModList.get().isLoaded("immersivepetroleum")) {
				SelfTest.check(fluids.contains("immersivepetroleum:diesel")
					&& fluids.contains("immersivepetroleum:kerosene"), "diesel and kerosene missing: " + fluids);
			}
			return fluids.size() + " fluids: " + fluids;
		});

		// Modules may only return voidglass or deep-space samples.
		r.test("returns_sky_only", () -> {
			// Return items are compared as id strings, so module files must spell these ids
			// exactly.
			Set<String> sky = Set.of("vellelio:voidglass", "vellelio:deep_space_sample");
			List<String> bad = new java.util.ArrayList<>();
			for (LaunchData.Module m : LaunchDataLoader.current().modules().values()) {
				for (LaunchData.Return ret : m.returns()) {
					if (!sky.contains(ret.item())) {
						bad.add(m.file() + " returns " + ret.item());
					}
				}
			}
			SelfTest.check(bad.isEmpty(), String.join("; ", bad));
			return "voidglass and deep-space samples only";
		});

		// No recipe may make what only the probes bring back.
		r.test("one_source", () -> {
			// Unlike the module returns, recipe outputs are compared here as Item instances.
			Set<Item> sky = Set.of(LaunchRegistry.VOIDGLASS.get(), LaunchRegistry.DEEP_SPACE_SAMPLE.get());
			List<String> bad = new java.util.ArrayList<>();
			for (RecipeHolder<?> h : allRecipes()) {
				ItemStack out;
				// A recipe whose getResultItem throws is skipped rather than failing the test.
				try {
					out = h.value().getResultItem(server.registryAccess());
				} catch (RuntimeException e) {
					continue;
				}
				if (out != null && sky.contains(out.getItem())) {
					bad.add(h.id().toString());
				}
			}
			SelfTest.check(bad.isEmpty(), "recipes that make voidglass or deep-space samples (only probes bring them): " + bad);
			return "no recipe makes them";
		});

		// No launch item may be an ore or a raw material.
		r.test("not_ores", () -> {
			var ores = TagKey.create(Registries.ITEM, ResourceLocation.parse("c:ores"));
			var raw = TagKey.create(Registries.ITEM, ResourceLocation.parse("c:raw_materials"));
			List<String> bad = new java.util.ArrayList<>();
			for (var i : LaunchRegistry.items()) {
				ItemStack s = new ItemStack(i.get());
				if (s.is(ores) || s.is(raw)) {
					bad.add(i.getId().toString());
				}
			}
			SelfTest.check(bad.isEmpty(), "in c:ores or c:raw_materials: " + bad);
			return LaunchRegistry.items().size() + " items";
		});

		r.test("multiblock", () -> {
			SelfTest.check(ShrineMultiblocks.get(LaunchService.COMPLEX_ID).isPresent(),
				LaunchService.COMPLEX_ID + " not loaded");
			// The check runs at x 0, z 0, 24 blocks below the overworld's build limit; only
			// total(), the count of counted positions, is compared with COUNTED.
			var c = ShrineMultiblocks.check(server.overworld(),
				new BlockPos(0, server.overworld().getMaxBuildHeight() - 24, 0), LaunchService.COMPLEX_ID);
			SelfTest.check(c.total() == COUNTED, COUNTED + " counted positions expected, got " + c.total());
			return COUNTED + " positions";
		});

		// Each launch block tag must hold at least one block.
		r.test("block_tags", () -> {
			List<String> empty = new java.util.ArrayList<>();
			for (String t : List.of("vellelio:launch/pad", "vellelio:launch/rim",
				"vellelio:launch/frame", "vellelio:launch/trench")) {
				var key = TagKey.create(Registries.BLOCK, ResourceLocation.parse(t));
				int n = 0;
				// The holders are only counted; an unbound tag yields nothing and counts as empty.
				for (Holder<net.minecraft.world.level.block.Block> ignored
					: BuiltInRegistries.BLOCK.getTagOrEmpty(key)) {
					n++;
				}
				if (n == 0) {
					empty.add(t);
				}
			}
			SelfTest.check(empty.isEmpty(), "block tags without a block: " + empty);
			return "pad, rim, frame and trench resolve";
		});

		// Every launch part needs a recipe, and the payload module recipes must not
		// use the forbidden ingredients listed per module.
		r.test("module_recipes", () -> {
			// A serialization context tied to the server's registries lets Recipe.CODEC encode
			// recipes that refer to registry entries.
			var ops = server.registryAccess().createSerializationContext(JsonOps.INSTANCE);
			List<String> problems = new java.util.ArrayList<>();
			for (var target : List.of(
				LaunchRegistry.PROBE, LaunchRegistry.SAMPLER_MODULE, LaunchRegistry.DEEP_SPACE_MODULE,
				LaunchRegistry.LAUNCH_CONTROL_ITEM, LaunchRegistry.PROBE_CRADLE_ITEM, LaunchRegistry.LAUNCH_PORT_ITEM)) {
				Item item = target.get();
				java.util.List<RecipeHolder<?>> makers = new java.util.ArrayList<>();
				for (RecipeHolder<?> h : allRecipes()) {
					try {
						// A recipe counts as a maker when its plain result is the target item; the
						// stack count is ignored.
						if (h.value().getResultItem(server.registryAccess()).is(item)) {
							makers.add(h);
						}
					} catch (RuntimeException e) {
						// Recipes without a plain result are skipped.
					}
				}
				if (makers.isEmpty()) {
					problems.add(target.getId() + " has no recipe");
					continue;
				}
				// Only the sampler and deep-space modules have forbidden ingredients, each given
				// as a |-separated list of substrings; other targets only need a recipe.
				String forbidden = item == LaunchRegistry.SAMPLER_MODULE.get()
					? "void_steel_ingot|celestial_alloy/age_7"
					: item == LaunchRegistry.DEEP_SPACE_MODULE.get()
					? "quasar_alloy_ingot|celestial_alloy/age_8" : null;
				if (forbidden == null) {
					continue;
				}
				for (RecipeHolder<?> h : makers) {
					// Ingredients are found by substring search in the encoded JSON text, so a
					// match anywhere, tag paths included, counts; a recipe that fails to encode
					// becomes an empty string and matches nothing.
					String json = Recipe.CODEC.encodeStart(ops, h.value()).result()
						.map(Object::toString).orElse("");
					// The pipe is escaped because split takes a regex; for example
					// "void_steel_ingot|celestial_alloy/age_7" yields two substrings.
					for (String f : forbidden.split("\\|")) {
						if (json.contains(f)) {
							// Each matching substring adds its own entry, so one recipe can appear
							// twice.
							problems.add(h.id() + " needs " + f + " (deadlock with V4A)");
						}
					}
				}
			}
			SelfTest.check(problems.isEmpty(), "recipes (pack data, M15): " + String.join("; ", problems));
			return "every part has a recipe; no payload deadlock";
		});
	}
}
