/*
 * Registers eight named tests with the recorder, each checking one property of the drifting isles
 * against the live server. The tests cover the structure and its random-spread set in the
 * registries, tag membership of isle items and blocks, and light, spawn and hardness properties
 * read from default block states. They also cover loot tables, recipe outputs, Age tags and a
 * locate search around the spawn. The server given to the constructor is the only state, and every
 * test reads its registries, recipe manager or overworld. Some checks depend on an optional mod or
 * on pack data; these are skipped, or the test returns early with a note instead of a result.
 */
package dev.vellelio.core.command;

import dev.vellelio.core.isles.DriftingIsleStructure;
import dev.vellelio.core.isles.IsleRegistry;
import dev.vellelio.core.isles.IsleSearch;
import dev.vellelio.core.isles.IsleSpec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.neoforged.fml.ModList;

/**
 * Self-test suite for the drifting isles: the structure, the isle blocks' tags,
 * light and hardness, their loot tables, recipes and Age tags, and the locate search.
 */
public final class IsleSuite implements SelfTest.Suite {

	/**
	 * The server whose registries, recipes and overworld every test reads; the suite keeps no
	 * other state.
	 */
	private final MinecraftServer server;

	public IsleSuite(MinecraftServer server) {
		this.server = server;
	}

	@Override
	public String name() {
		return "isles";
	}

	/**
	 * Builds a block tag key from a namespaced id such as c:ores; ResourceLocation.parse throws on
	 * a malformed id, and every caller here passes a literal.
	 */
	private static TagKey<Block> blockTag(String id) {
		return TagKey.create(Registries.BLOCK, ResourceLocation.parse(id));
	}

	/**
	 * Item counterpart of blockTag, used for tags tested on item stacks.
	 */
	private static TagKey<Item> itemTag(String id) {
		return TagKey.create(Registries.ITEM, ResourceLocation.parse(id));
	}

	/**
	 * Hands each named check to the recorder as a lambda; the lambdas capture only the server
	 * field and the isle registry.
	 */
	@Override
	public void run(SelfTest.Recorder r) {
		r.test("structure_loaded", () -> {
			// registryOrThrow fails if the registry itself is absent, while get returns null for
			// an unknown key; null fails the instanceof test, so a missing structure and a
			// structure of the wrong type give the same message.
			Registry<Structure> structures = server.registryAccess().registryOrThrow(Registries.STRUCTURE);
			Structure st = structures.get(IsleSearch.STRUCTURE);
			SelfTest.check(st instanceof DriftingIsleStructure,
				"vellelio:drifting_isle missing or not a drifting isle: " + st);
			DriftingIsleStructure d = (DriftingIsleStructure) st;

			StructureSet set = server.registryAccess().registryOrThrow(Registries.STRUCTURE_SET)
				.get(ResourceLocation.fromNamespaceAndPath("vellelio", "drifting_isles"));
			SelfTest.check(set != null, "structure set vellelio:drifting_isles missing");
			SelfTest.check(set.placement() instanceof RandomSpreadStructurePlacement,
				"the set is not random_spread");
			RandomSpreadStructurePlacement p = (RandomSpreadStructurePlacement) set.placement();
			int biomes = d.biomes().size();
			// The biome count is only bounded when the mod with id tfc is loaded; otherwise it is
			// just reported in the summary.
			if (ModList.get().isLoaded("tfc")) {
				SelfTest.check(biomes > 100, "the isle biome tag holds " + biomes + " biomes");
			}
			// The summary lists the placement spacing and separation, the biome count, the isles'
			// top Y range and the generation step's name.
			return "spacing " + p.spacing() + ", separation " + p.separation()
				+ ", " + biomes + " biomes, top " + d.isles().topY().min()
				+ ".." + d.isles().topY().max() + ", step " + d.step().getName();
		});

		r.test("not_ores", () -> {
			// Offenders are collected rather than failing on the first, so one run lists every bad
			// id.
			List<String> bad = new java.util.ArrayList<>();
			for (var i : IsleRegistry.items()) {
				// Item tags are tested on a fresh one-item stack, because ItemStack.is reads the
				// tags of the stack's item.
				ItemStack s = new ItemStack(i.get());
				if (s.is(itemTag("c:ores")) || s.is(itemTag("c:raw_materials"))
					|| s.is(itemTag("c:gems"))) {
					bad.add(i.getId().toString());
				}
			}
			for (var b : IsleRegistry.blocks()) {
				BlockState st = b.get().defaultBlockState();
				if (st.is(blockTag("c:ores")) || st.is(blockTag("c:stones"))) {
					bad.add(b.getId() + " (block)");
				}
				// No isle block may sit in TFC's collapse or landslide tags.
				for (String t : List.of("tfc:can_collapse", "tfc:can_landslide",
					"tfc:can_trigger_collapse", "tfc:can_start_collapse")) {
					// A tag that is not bound matches nothing, so these checks pass when the mod
					// that defines the collapse tags is absent.
					if (st.is(blockTag(t))) {
						bad.add(b.getId() + " in #" + t);
					}
				}
			}
			// Comparing against an empty list puts the whole list of offenders into the failure.
			SelfTest.checkEquals(List.of(), bad, "isle items or blocks in ore, stone, gem or collapse tags");
			return IsleRegistry.items().size() + " items, " + IsleRegistry.blocks().size() + " blocks";
		});

		r.test("skystone", () -> {
			BlockState s = IsleRegistry.SKYSTONE.get().defaultBlockState();
			// EmptyBlockGetter at BlockPos.ZERO gives a context with no neighbours, so these calls
			// read only the state's own properties.
			SelfTest.check(s.propagatesSkylightDown(EmptyBlockGetter.INSTANCE, BlockPos.ZERO),
				"skystone stops sky light");
			// A light-block value of 0 means the block does not dim light passing through it.
			SelfTest.check(s.getLightBlock(EmptyBlockGetter.INSTANCE, BlockPos.ZERO) == 0,
				"skystone blocks light");
			SelfTest.check(!s.isValidSpawn(EmptyBlockGetter.INSTANCE, BlockPos.ZERO, EntityType.ZOMBIE),
				"a zombie may spawn on skystone");
			// canOcclude must stay true: the block keeps full-face occlusion for culling while
			// still letting sky light through.
			SelfTest.check(s.canOcclude(), "skystone lost its face culling");
			// Counts isle blocks carrying the isle body tag; exactly three must match, so adding a
			// further isle block to the tag or dropping one fails the test.
			int body = 0;
			for (var b : IsleRegistry.blocks()) {
				if (b.get().defaultBlockState().is(dev.vellelio.core.sky.SkyTags.ISLE_BODY)) {
					body++;
				}
			}
			SelfTest.check(body == 3, "#vellelio:isle/body holds " + body + " of the three isle blocks");
			return "sky light passes, no spawns, face culling kept";
		});

		r.test("lode", () -> {
			BlockState l = IsleRegistry.LODE.get().defaultBlockState();
			// Hardness must equal 50 exactly, while blast resistance only has to reach 1200.
			SelfTest.check(l.getBlock().defaultDestroyTime() == 50.0f,
				"lode hardness " + l.getBlock().defaultDestroyTime());
			SelfTest.check(l.getBlock().getExplosionResistance() >= 1200.0f,
				"lode blast resistance " + l.getBlock().getExplosionResistance());
			SelfTest.check(l.is(net.minecraft.tags.BlockTags.WITHER_IMMUNE)
					&& l.is(net.minecraft.tags.BlockTags.DRAGON_IMMUNE),
				"the lode is not Wither and Dragon immune");
			// PushReaction.BLOCK means pistons can neither push nor pull the block.
			SelfTest.check(l.getPistonPushReaction() == net.minecraft.world.level.material.PushReaction.BLOCK,
				"pistons can move the lode");
			// The non_movable tag is only required when the mod with id create is loaded.
			if (ModList.get().isLoaded("create")) {
				SelfTest.check(l.is(blockTag("create:non_movable")),
					"the lode is not in #create:non_movable");
			}
			SelfTest.check(l.is(BlockTags.MINEABLE_WITH_PICKAXE), "the lode is not mineable with a pickaxe");
			return "hardness 50, immune, immovable";
		});

		r.test("loot_tables", () -> {
			List<String> missing = new java.util.ArrayList<>();
			for (var b : IsleRegistry.blocks()) {
				ResourceKey<net.minecraft.world.level.storage.loot.LootTable> key = b.get().getLootTable();
				// Blocks whose key is BuiltInLootTables.EMPTY are skipped. For the others, a
				// lookup that returns the LootTable.EMPTY instance marks a key with no loaded
				// table.
				if (!key.equals(net.minecraft.world.level.storage.loot.BuiltInLootTables.EMPTY)
					&& server.reloadableRegistries().getLootTable(key)
						== net.minecraft.world.level.storage.loot.LootTable.EMPTY) {
					missing.add(key.location().toString());
				}
			}
			SelfTest.checkEquals(List.of(), missing, "isle blocks without a loot table");
			return "ok";
		});

		r.test("one_source", () -> {
			List<String> bad = new java.util.ArrayList<>();
			for (RecipeHolder<?> h : server.getRecipeManager().getRecipes()) {
				ItemStack out;
				// A recipe whose getResultItem throws is skipped rather than failing the whole
				// test.
				try {
					out = h.value().getResultItem(server.registryAccess());
				} catch (RuntimeException e) {
					continue;
				}
				// The null guard covers a recipe that returns null instead of a stack.
				if (out != null && out.is(IsleRegistry.FIRMAMENT_CRYSTAL.get())) {
					bad.add(h.id().toString());
				}
			}
			SelfTest.checkEquals(List.of(), bad, "recipes that make firmament crystal (only the isles give it)");
			return server.getRecipeManager().getRecipes().size() + " recipes checked";
		});

		r.test("age_tags", () -> {
			TagKey<Item> items = itemTag("vellelio:age_items/age_4");
			TagKey<Block> blocks = blockTag("vellelio:age_blocks/age_4");
			// An empty or absent age_4 item tag means the pack's Age tags are not loaded.
			boolean packTags = BuiltInRegistries.ITEM.getTag(items).map(t -> t.size() > 0).orElse(false);
			// Without the pack tags the test returns a note instead of failing.
			if (!packTags) {
				return "the pack's Age tags are not loaded";
			}
			// With the pack tags present, the crystal item and the cluster and lode blocks must be
			// in age_4, and the skystone item must be in the dawn tag.
			SelfTest.check(new ItemStack(IsleRegistry.FIRMAMENT_CRYSTAL.get()).is(items),
				"firmament_crystal not in #vellelio:age_items/age_4");
			SelfTest.check(IsleRegistry.CRYSTAL_CLUSTER.get().defaultBlockState().is(blocks),
				"the cluster is not in #vellelio:age_blocks/age_4");
			SelfTest.check(IsleRegistry.LODE.get().defaultBlockState().is(blocks),
				"the lode is not in #vellelio:age_blocks/age_4");
			SelfTest.check(new ItemStack(IsleRegistry.SKYSTONE_ITEM.get()).is(itemTag("vellelio:age_items/dawn")),
				"skystone not in #vellelio:age_items/dawn");
			return "crystal and crystal blocks age_4, skystone Dawn";
		});

		// Three isle clusters must lie within 2,048 blocks of the spawn.
		r.test("locate_three", () -> {
			// Without the mod with id tfc there is no isle biome, so no search runs.
			if (!ModList.get().isLoaded("tfc")) {
				return "TFC not loaded (no isle biome)";
			}
			ServerLevel ow = server.overworld();
			BlockPos spawn = ow.getSharedSpawnPos();
			// Only the search is timed; dividing nanoseconds by 1,000,000 gives whole
			// milliseconds, for example 2,500,000 ns becomes 2 ms.
			long t0 = System.nanoTime();
			// 32 * 64 is a radius of 2,048 blocks; the filter accepts every cluster and three are
			// requested, so a shorter list means fewer clusters lie in range.
			List<IsleSearch.Found> found = IsleSearch.nearest(ow, spawn, 32 * 64, c -> true, 3);
			long ms = (System.nanoTime() - t0) / 1_000_000L;
			SelfTest.check(found.size() == 3, "found " + found.size() + " isle clusters within 2,048 blocks of the spawn");
			List<String> out = new java.util.ArrayList<>();
			for (IsleSearch.Found f : found) {
				IsleSpec m = f.main();
				// The int cast cuts the distance to whole blocks. ", Wind Shrine" is appended only
				// when the main isle reports a shrine.
				out.add((int) f.distance() + " blocks: " + f.isles().size() + " isles, main "
					+ m.size().id() + " top " + m.top()
					+ (m.shrine() ? ", Wind Shrine" : ""));
			}
			return String.join("; ", out) + " (" + ms + " ms)";
		});
	}
}
