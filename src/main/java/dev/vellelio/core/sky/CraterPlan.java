package dev.vellelio.core.sky;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The complete shape of one crater as an ordered list of block ops.
 *
 * <p>Pure in (seed, size, mass): the same inputs always give the same plan.</p>
 */
public final class CraterPlan {

	/** What an op writes. */
	public enum Kind { AIR, SKY_ROCK, METEORITE, CORE }

	/**
	 * One offset and what it becomes. {@code surface} ops are relative to the column's own
	 * ground ({@link CraterCarver#groundY}); the rest are relative to the crater centre.
	 */
	public record Op(int dx, int dy, int dz, Kind kind, String block, boolean surface) {
	}

	/** Height above the rim that is cleared to air, in blocks. */
	public static final int AIR_ABOVE = 12;

	/** Chance that a column in the ring around the rim gets a debris block. */
	public static final double RIM_CHANCE = 0.40;
	/** Blocks past the radius included in the crater's reach. */
	public static final int MARGIN = 3;

	private final List<Op> ops;
	private final int radius;

	private CraterPlan(List<Op> ops, int radius) {
		// Callers get a read-only view of the op list.
		this.ops = Collections.unmodifiableList(ops);
		this.radius = radius;
	}

	/** Ops in carve order. */
	public List<Op> ops() {
		return ops;
	}

	public int radius() {
		return radius;
	}

	/** Radius plus {@link #MARGIN}, used to size the site's chunk footprint. */
	public int reach() {
		return radius + MARGIN;
	}

	/** How many ops of a given kind. */
	public long count(Kind kind) {
		return ops.stream().filter(o -> o.kind() == kind).count();
	}

	/**
	 * Floor offset (negative) of the bowl for a column.
	 *
	 * <p>{@code -round(depth * (1 - d^2/r^2))}: depth at the centre, level with the ground at
	 * the rim, plus a jitter of at most one block derived from (seed, cell), clamped to
	 * {@code [-depth - 1, 0]}.</p>
	 */
	public static int floor(long seed, int radius, int depth, int dx, int dz) {
		int d2 = dx * dx + dz * dz;
		// Example: depth 3, radius 5, dx 3, dz 0: 3 × (1 − 9/25) = 1.92, which rounds to 2, so
		// base is −2. At the rim, d² = r² gives 0.
		int base = -(int) Math.round(depth * (1.0 - d2 / (double) ((long) radius * radius)));
		if (dx == 0 && dz == 0)
			return -depth; // the centre stays exactly at depth
		long h = StarfallRules.mix(seed, ((long) dx << 32) ^ (dz & 0xFFFFFFFFL));
		// floorMod keeps the result in [−2, 2] even when the hash is negative.
		int noise = Math.floorMod(h, 5) - 2;
		// Only the extremes of the five-way hash shift the floor, by one block.
		noise = noise == -2 ? -1 : noise == 2 ? 1 : 0;
		// A +1 at the rim clamps back to 0, so the bowl never rises above the ground.
		return Math.max(-depth - 1, Math.min(0, base + noise));
	}

	public static CraterPlan of(long seed, StarfallData.Size size, Map<String, Double> mass) {
		int r = size.radius();
		int depth = size.depth();
		// One stream per site, consumed in a fixed order, so a seed always gives the same crater.
		Random rng = new Random(seed);

		List<Op> air = new ArrayList<>();
		Map<Long, Op> lining = new LinkedHashMap<>(); // bowl floor, keyed by position
		List<Op> lip = new ArrayList<>();
		List<Op> rim = new ArrayList<>();

		int r2 = r * r;
		// Loops out to r + 2 to cover the debris ring.
		for (int dx = -r - 2; dx <= r + 2; dx++) {
			for (int dz = -r - 2; dz <= r + 2; dz++) {
				int d2 = dx * dx + dz * dz;
				if (d2 <= r2) {
					int f = floor(seed, r, depth, dx, dz);
					lining.put(key(dx, f, dz), new Op(dx, f, dz, Kind.SKY_ROCK, "", false));
				} else if (d2 <= (r + 1) * (r + 1)) {
					lip.add(new Op(dx, 0, dz, Kind.SKY_ROCK, "", true));
				}
				// Debris ring around the rim, hashed from its own seed so the rng stream is untouched.
				if (d2 >= r2 && d2 <= (r + 2) * (r + 2)) {
					long h = StarfallRules.mix(seed ^ 0x7217L, ((long) dx << 32) ^ (dz & 0xFFFFFFFFL));
					// The top 53 bits give a uniform double in [0, 1).
					if ((h >>> 11) * 0x1.0p-53 < RIM_CHANCE)
						rim.add(new Op(dx, 1, dz, Kind.SKY_ROCK, "", true));
				}
			}
		}

		// Air is cleared top-down, layer by layer, relative to the centre Y rather than each
		// column's ground.
		for (int y = AIR_ABOVE; y >= -depth; y--)
			for (int dx = -r; dx <= r; dx++)
				for (int dz = -r; dz <= r; dz++)
					if (dx * dx + dz * dz <= r2 && y > floor(seed, r, depth, dx, dz))
						air.add(new Op(dx, y, dz, Kind.AIR, "", false));

		// The core sits at the bottom of the bowl's centre.
		int coreY = -depth;
		// n is in [min, max] inclusive. nextInt throws if max is below min.
		int n = size.minMeteorites() + rng.nextInt(size.maxMeteorites() - size.minMeteorites() + 1);
		// Meteorites take the cells closest to a flattened ellipsoid around the core, with a little jitter.
		double a = Math.max(1.5, Math.cbrt(n) * 1.1);
		double b = Math.max(1.0, a * 0.6);
		List<double[]> cand = new ArrayList<>();
		for (int dx = -r; dx <= r; dx++) {
			for (int dz = -r; dz <= r; dz++) {
				if (dx * dx + dz * dz > r2)
					continue;
				int f = floor(seed, r, depth, dx, dz);
				// Candidates are the floor cell and the three cells below it.
				for (int y = f; y >= f - 3; y--) {
					if (dx == 0 && dz == 0 && y == coreY)
						continue; // reserved for the core
					double e = (dx * dx) / (a * a) + ((y - coreY) * (y - coreY)) / (b * b) + (dz * dz) / (a * a);
					cand.add(new double[] { e + rng.nextDouble() * 0.35, dx, y, dz });
				}
			}
		}
		// List.sort is stable, so equal scores keep loop order and the result stays deterministic.
		cand.sort((p, q) -> Double.compare(p[0], q[0]));
		double total = mass.values().stream().mapToDouble(Double::doubleValue).sum();
		List<Op> meteorites = new ArrayList<>();
		Set<Long> taken = new HashSet<>();
		// Gives fewer than n meteorites if there are not enough candidates.
		for (int i = 0; i < cand.size() && meteorites.size() < n; i++) {
			int dx = (int) cand.get(i)[1], y = (int) cand.get(i)[2], dz = (int) cand.get(i)[3];
			if (taken.add(key(dx, y, dz)))
				meteorites.add(new Op(dx, y, dz, Kind.METEORITE, pick(mass, total, rng.nextDouble()), false));
		}
		// Added so the lining cell under the core is not written before the core.
		taken.add(key(0, coreY, 0));

		// Order: air, then the lining (minus cells taken by meteorites or the core), the lip,
		// the rim debris, the meteorites, and the core last.
		List<Op> out = new ArrayList<>(air);
		for (Op l : lining.values())
			if (!taken.contains(key(l.dx(), l.dy(), l.dz())))
				out.add(l);
		out.addAll(lip);
		out.addAll(rim);
		out.addAll(meteorites);
		out.add(new Op(0, coreY, 0, Kind.CORE, "", false));
		return new CraterPlan(out, r);
	}

	/** Weighted pick from the metal mass table. */
	private static String pick(Map<String, Double> mass, double total, double roll) {
		// Example: weights 0.6 then 0.4 in iteration order, roll 0.7: 0.7 − 0.6 = 0.1 is still ≥
		// 0, then 0.1 − 0.4 < 0 picks the second.
		double x = roll * total;
		String last = "";
		for (Map.Entry<String, Double> e : mass.entrySet()) {
			last = e.getKey();
			x -= e.getValue();
			if (x < 0)
				return e.getKey();
		}
		// Reached only if rounding leaves x ≥ 0 after every entry.
		return last;
	}

	private static long key(int dx, int dy, int dz) {
		// 16 bits per axis with sign masked off; keys are unique for offsets in [−32768, 32767].
		return ((long) (dx & 0xFFFF) << 32) | ((long) (dy & 0xFFFF) << 16) | (dz & 0xFFFF);
	}
}
