package dev.vellelio.core.sky;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Carves active crater sites, spending a limited number of block changes and reads per tick
 * while following each site's compiled {@link CraterPlan}.
 */
public final class CraterCarver {

	/** Block update flags for every write: {@code UPDATE_CLIENTS | UPDATE_KNOWN_SHAPE}. */
	public static final int FLAGS = 18;
	/** Block reads allowed per tick across all jobs. */
	public static final int READS_PER_TICK = 4096;

	private CraterCarver() {
	}

	// Active job ids and their compiled plans.
	private static final Set<Long> ACTIVE = new LinkedHashSet<>();
	/**
	 * Plans outlive drop(): a site dropped for unloaded chunks reuses its cached plan when
	 * reactivated. Only forget() and clear() remove plans.
	 */
	private static final Map<Long, CraterPlan> PLANS = new HashMap<>();
	/** Changes applied by the last {@link #tick}. */
	private static int lastTickChanges;
	private static int maxTickChanges;

	/**
	 * Only adds the id; the plan is compiled lazily by plan() on the first tick that carves it.
	 */
	public static synchronized void activate(long id) {
		ACTIVE.add(id);
	}

	public static synchronized boolean active(long id) {
		return ACTIVE.contains(id);
	}

	/** Teardown: forget every job and plan. */
	public static synchronized void clear() {
		ACTIVE.clear();
		PLANS.clear();
	}

	public static int lastTickChanges() {
		return lastTickChanges;
	}

	/** Most changes applied in a single tick since startup or {@link #resetMax}. */
	public static int maxTickChanges() {
		return maxTickChanges;
	}

	public static void resetMax() {
		maxTickChanges = 0;
	}

	/** Crater plan for a site, compiled on first use and cached until the site is forgotten. */
	public static CraterPlan plan(StarfallSite s) {
		// Keyed by site id, so changes to the loaded data do not reach a site until forget()
		// removes its plan.
		return PLANS.computeIfAbsent(s.id, id -> {
			StarfallData data = StarfallDataLoader.current();
			StarfallData.Size size = data.size(s.size).orElseGet(() -> fallbackSize(s.size));
			Map<String, Double> mass = data.metal(s.metal).map(StarfallData.Metal::mass)
					.orElseGet(() -> fallbackMass(s.metal));
			return CraterPlan.of(s.seed, size, mass);
		});
	}

	/** Built-in sizes used when the loaded data has none for the id; unknown ids fall back to small. */
	static StarfallData.Size fallbackSize(String id) {
		return switch (id) {
		case "old" -> new StarfallData.Size("old", 4, 2, 6, 10);
		case "medium" -> new StarfallData.Size("medium", 7, 4, 16, 22);
		case "large" -> new StarfallData.Size("large", 9, 5, 24, 32);
		default -> new StarfallData.Size("small", 5, 3, 10, 14);
		};
	}

	/**
	 * Weights are relative; pick() divides by their sum, so they need not add to 1.
	 */
	static Map<String, Double> fallbackMass(String metal) {
		return "starsteel".equals(metal)
				? Map.of("vellelio:meteorite", 0.6, "vellelio:starsteel_meteorite", 0.4)
				: Map.of("vellelio:meteorite", 1.0);
	}

	/**
	 * The surface Y a crater carves into. Descends past air, fluids, leaves, logs, replaceable
	 * blocks and barriers, at most 48 blocks below the heightmap.
	 */
	public static int groundY(ServerLevel level, int x, int z) {
		// The heightmap gives the first free Y above the column, so minus one is its top block.
		int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, y, z);
		// Stops at the first block that is not skipped. If 48 blocks in a row are skipped, the
		// returned Y is the one below them, which was never checked. Never goes below the min
		// build height.
		for (int i = 0; i < 48 && y > level.getMinBuildHeight(); y--, i++) {
			p.setY(y);
			BlockState s = level.getBlockState(p);
			if (s.isAir() || !s.getFluidState().isEmpty() || s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS)
					|| s.canBeReplaced() || s.is(Blocks.BARRIER))
				continue;
			break;
		}
		return y;
	}

	/**
	 * Spend up to {@code budget} block changes across the active jobs. Returns changes applied.
	 */
	public static int tick(ServerLevel level, SkySavedData data, int budget) {
		List<Long> ids;
		// Snapshot under the lock, so drop() and activate() during the loop cannot disturb
		// iteration.
		synchronized (CraterCarver.class) {
			ids = new ArrayList<>(ACTIVE);
		}
		int spent = 0;
		// Reads and budget are shared by all jobs, so jobs earlier in activation order finish
		// before later ones advance.
		int reads = CraterCarver.READS_PER_TICK;
		for (long id : ids) {
			if (spent >= budget || reads <= 0)
				break;
			Optional<StarfallSite> o = data.site(id);
			if (o.isEmpty() || o.get().state != StarfallSite.State.CARVING) {
				// Drops the job but keeps its plan.
				drop(id);
				continue;
			}
			StarfallSite s = o.get();
			CraterPlan plan = plan(s);
			// Not every chunk of the footprint is loaded: stop carving this site until it is reactivated.
			if (!DeferredSites.allLoaded(level, s.chunks(plan.reach()))) {
				drop(id);
				continue;
			}
			List<CraterPlan.Op> ops = plan.ops();
			BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
			// Ground height per column, computed once per tick for the surface ops.
			Map<Long, Integer> ground = new HashMap<>();
			// Every op the cursor passes costs a read, whether or not it changes a block.
			while (s.cursor < ops.size() && spent < budget && reads > 0) {
				CraterPlan.Op op = ops.get(s.cursor);
				int x = s.x + op.dx();
				int z = s.z + op.dz();
				// The cache key uses Y 0 so that it identifies only the column.
				int y = op.surface()
						? ground.computeIfAbsent(BlockPos.asLong(x, 0, z), k -> groundY(level, x, z)) + op.dy()
						: s.centreY + op.dy();
				p.set(x, y, z);
				reads--;
				BlockState target = target(op, s, level.getGameTime());
				// Cells already holding the target cost a read but no change, so carving again
				// over finished work spends no budget.
				if (target != null && !level.getBlockState(p).equals(target)) {
					level.setBlock(p, target, FLAGS);
					spent++;
					// The block entity exists only after setBlock, so cooling is set only when the
					// core is actually written.
					if (op.kind() == CraterPlan.Kind.CORE
							&& level.getBlockEntity(p) instanceof StarfallCoreBlockEntity be) {
						be.setCooling(s.id, s.coolsAt);
					}
				}
				s.cursor++;
			}
			data.setDirty();
			// finished() runs on the tick that writes the last op, the core.
			if (s.cursor >= ops.size())
				StarfallService.finished(level, data, s);
		}
		lastTickChanges = spent;
		maxTickChanges = Math.max(maxTickChanges, spent);
		return spent;
	}

	/**
	 * Unlike forget(), keeps the cached plan.
	 */
	private static synchronized void drop(long id) {
		ACTIVE.remove(id);
	}

	/** Drop a single job and its cached plan. */
	public static synchronized void forget(long id) {
		ACTIVE.remove(id);
		PLANS.remove(id);
	}

	/** The block state an op writes. */
	private static BlockState target(CraterPlan.Op op, StarfallSite s, long now) {
		return switch (op.kind()) {
		case AIR -> Blocks.AIR.defaultBlockState();
		case SKY_ROCK -> SkyRegistry.SKY_ROCK.get().defaultBlockState();
		// An id that does not parse or names no registered block falls back to the plain
		// meteorite.
		case METEORITE -> BuiltInRegistries.BLOCK.getOptional(ResourceLocation.tryParse(op.block()))
				.map(Block::defaultBlockState).orElse(SkyRegistry.METEORITE.get().defaultBlockState());
		case CORE -> SkyRegistry.STARFALL_CORE.get().defaultBlockState()
				.setValue(StarfallCoreBlock.METAL, SkyMetal.byId(s.metal).orElse(SkyMetal.METEORIC_IRON))
				// Hot until the site's cooling time has passed.
				.setValue(StarfallCoreBlock.HOT, !StarfallRules.cold(now, s.coolsAt));
		};
	}
}
