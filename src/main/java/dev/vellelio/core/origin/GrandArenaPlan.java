package dev.vellelio.core.origin;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.LongPredicate;

/**
 * Pure-data plan of the grand arena — floor, ring, rim, altars, platform and
 * ascent — as an explicit cell map, so it can be counted and path-walked
 * without a server.
 */
public final class GrandArenaPlan {

    /** Outer disc radius. */
    public static final int RADIUS = 60;
    public static final int FLOOR_Y = 64;
    public static final int RING_Y = 67;   // the ring's summit: a 3-block climb
    public static final int RIM_Y = 71;    // the rim's summit
    public static final int ALTAR_Y = 70; // the altars' surface
    public static final int PLATFORM_Y = 34;
    public static final int PLATFORM_HALF = 10;  // a 21x21 deck
    public static final int PLATFORM_Z0 = 78; // the platform's near edge
    /**
     * Z1 - Z0 + 1 = 21 rows, matching the 2 * PLATFORM_HALF + 1 = 21 columns.
     */
    public static final int PLATFORM_Z1 = 98; // the platform's far edge
    public static final int SINK_R = 13;   // the recessed clearing
    public static final int RING_R = 35;   // outer radius of the ring's summit
    public static final int TRENCH_R0 = 20, TRENCH_R1 = 22; // the trench band in the wedges
    public static final int ALTAR_DISTANCE = 16;     // N / E / S / W of the clearing
    /** The four altars: N, E, S, W. */
    public static final int[][] ALTARS = {{0, -ALTAR_DISTANCE}, {ALTAR_DISTANCE, 0}, {0, ALTAR_DISTANCE}, {-ALTAR_DISTANCE, 0}};
    /** Each altar's brick age. */
    public static final int[] ALTAR_AGES = {0, 3, 6, 8};

    /** Dome centres on the ring. */
    static final int[][] DOMES = {{25, 14}, {0, 29}, {-25, 14}, {-25, -14}, {0, -29}, {25, -14}};
    /**
     * Parallel to DOMES: dome i uses age DOME_AGES[i].
     */
    static final int[] DOME_AGES = {1, 2, 4, 5, 7, 3};
    /**
     * Radius² 12 reaches about 3.46 blocks, so the ±3 loops in cells() cover every dome cell.
     */
    static final int DOME_R2 = 12;  // radius² of each dome

    /** Pillars standing on the rim. */
    static final int[][] PILLARS = {{56, 0}, {53, 19}, {43, 36}, {28, 48}, {10, 55},
            {-10, 55}, {-28, 48}, {-43, 36}, {-53, 19}, {-56, 0}, {-53, -19}, {-43, -36},
            {-28, -48}, {-10, -55}, {10, -55}, {28, -48}, {43, -36}, {53, -19}};
    static final int PILLAR_HEIGHT = 5;
    /** Towers at the diagonals. */
    static final int[][] TOWERS = {{40, 40}, {-40, 40}, {-40, -40}, {40, -40}};
    static final int TOWER_HEIGHT = 8;

    // The arch on the rim's south side, facing +Z.
    public static final int ARCH_Z = 58;
    public static final int ARCH_HALF = 4;   // leg column x
    public static final int ARCH_HEIGHT = 8; // lintel height above the rim
    static final int GATE_HALF = 1;

    /** The arrival cell on the platform. */
    public static int[] arrival() {
        // y 35 is where a player stands on the deck at PLATFORM_Y 34; z 81 lies between
        // PLATFORM_Z0 and PLATFORM_Z1.
        return new int[] {0, 35, 81};
    }

    /** The gate's origin on the platform. */
    public static int[] gateOrigin() {
        // (-3, 34, 84); the OriginLayout offsets put the gate base at (0, 36, 93) and the dhd at
        // (0, 35, 87), both on the deck.
        return new int[] {-GATE_HALF - 2, PLATFORM_Y, 84};
    }

    /** One straight run of the ascent: direction, start cell, length, accent age,
     *  whether it climbs, and whether it is a bridge. */
    record Segment(char dir, int x, int z, int n, int accent, boolean climb, boolean bridge) {
        /**
         * Only W, E and N step; any other letter gives no step on either axis, so every run heads
         * west, east or north.
         */
        int dx() { return dir == 'W' ? -1 : dir == 'E' ? 1 : 0; }
        int dz() { return dir == 'N' ? -1 : 0; }
    }

    /** The ascent from the platform up toward the floor, run by run. */
    static final Segment[] ASCENT = {
            new Segment('W', -1, 76, 16, 0, true, false),
            new Segment('W', -17, 76, 6, 0, false, true),
            new Segment('W', -23, 76, 16, 1, true, false),
            new Segment('N', -40, 77, 10, 2, true, false),
            new Segment('E', -39, 66, 16, 3, true, false),
            new Segment('E', -23, 66, 6, 4, false, true),
            new Segment('E', -17, 66, 16, 5, true, false),
            new Segment('N', 0, 67, 7, 6, false, false)};

    static boolean onPlatform(int x, int z) {
        return Math.abs(x) <= PLATFORM_HALF && z >= PLATFORM_Z0 && z <= PLATFORM_Z1;
    }

    /** Deck height of cell j of segment s: climbing runs start one higher and
     *  rise one block every two cells; other runs stay level. */
    static int ascentY(int s, int j) {
        // Walks the runs in order from the deck height; a climbing run of n cells ends (n - 1) / 2
        // above its start. Segment 0 starts at 35 and its cell 15 is 35 + 7 = 42; the level bridge
        // stays at 42; segment 2 starts at 43.
        int y = PLATFORM_Y;
        for (int i = 0; i < ASCENT.length; i++) {
            Segment seg = ASCENT[i];
            int y0 = seg.climb ? y + 1 : y;
            if (i == s) return y0 + (seg.climb ? j / 2 : 0);
            y = seg.climb ? y0 + (seg.n - 1) / 2 : y0;
        }
        // Only reached when s is outside 0..ASCENT.length - 1.
        throw new IllegalArgumentException("segment " + s);
    }

    /** One ascent column: deck y, accent age, bridge?, edge? */
    record Way(int y, int accent, boolean bridge, boolean edge) {}

    /** Every ascent column, keyed by pack(x, 0, z). */
    static Map<Long, Way> ascentCells() {
        Map<Long, Way> out = new LinkedHashMap<>();
        for (int s = 0; s < ASCENT.length; s++) {
            Segment seg = ASCENT[s];
            // For a W run (dx -1) this gives pz -1, so side +2 lies at z - 2; for an N run px is
            // 1.
            int px = -seg.dz(), pz = seg.dx(); // perpendicular to the run
            for (int j = 0; j < seg.n; j++) {
                int x = seg.x + j * seg.dx(), z = seg.z + j * seg.dz();
                int y = ascentY(s, j);
                for (int side = -2; side <= 2; side++) {
                    int cx = x + side * px, cz = z + side * pz;
                    boolean edge = Math.abs(side) == 2;
                    long key = pack(cx, 0, cz);
                    // Edge cells never replace a deck cell and never land on the platform.
                    if (edge && (out.containsKey(key) && !out.get(key).edge || onPlatform(cx, cz))) continue;
                    // Later runs overwrite earlier ones where they overlap, so at a corner the
                    // later run's deck height wins; a later edge may still replace an earlier
                    // edge.
                    out.put(key, new Way(y, seg.accent, seg.bridge, edge));
                }
            }
        }
        return out;
    }

    /** Vitrines beside the ascent: {segment, j, side}. */
    static final int[][] VITRINES = {{0, 3, 1}, {0, 11, 1}, {2, 3, 1}, {2, 11, 1},
            {3, 3, -1}, {3, 7, -1}, {4, 5, 1}, {6, 4, 1}, {6, 11, 1}};

    public static int[] vitrine(int i) {
        int[] v = VITRINES[i];
        Segment seg = ASCENT[v[0]];
        int px = -seg.dz(), pz = seg.dx();
        // Side ±1 times 2 lands on the run's edge column, one above the deck, so cells() writes
        // the glass over the trim rail and the pillar over the edge stone.
        return new int[] {seg.x + v[1] * seg.dx() + v[2] * 2 * px, ascentY(v[0], v[1]) + 1,
                seg.z + v[1] * seg.dz() + v[2] * 2 * pz};
    }

    private GrandArenaPlan() {}

    /** A stored layout wins; otherwise arenas of version 0 or below are grand. */
    public static boolean isGrand(String storedLayout, int arenaVersion) {
        // Any non-empty layout other than "classic", in any case, is grand; null or empty defers
        // to the version.
        if (storedLayout != null && !storedLayout.isEmpty()) return !storedLayout.equalsIgnoreCase("classic");
        return arenaVersion <= 0;
    }

    static int isqrt(int n) {
        // Floor square root: the loops correct any rounding in the double result. isqrt(3660) =
        // 60, isqrt(3721) = 61.
        int r = (int) Math.sqrt(n);
        while (r * r > n) r--;
        while ((r + 1) * (r + 1) <= n) r++;
        return r;
    }

    static boolean inDisc(int x, int z) {
        // (60, 7) is in at 3649; (60, 8) is out at 3664.
        return x * x + z * z <= 3660;
    }

    static String rock(int x, int y, int z) {
        // Deterministic, so a position always gets the same rock; of the 97 buckets, 50, 20, 15, 8
        // and 4 go to rock_0 through rock_4.
        int h = Math.floorMod(x * 31 + y * 17 + z * 13, 97);
        return "rock_" + (h < 50 ? 0 : h < 70 ? 1 : h < 85 ? 2 : h < 93 ? 3 : 4);
    }

    /** True in the NE and SW quadrants, within a band around the diagonal. */
    static boolean wedge(int x, int z) {
        // Signs must differ and neither |x| nor |z| may exceed twice the other: (10, -10) and (10,
        // -5) are in, (10, -4) is out.
        return (x > 0 && z < 0) || (x < 0 && z > 0)
                ? 2 * Math.abs(x) >= Math.abs(z) && 2 * Math.abs(z) >= Math.abs(x)
                : false;
    }

    /** The age of the rim tread band at radius k. */
    static int bandAge(int k) { return 8 - (k - 36) / 2; }

    static boolean inDome(int x, int z) {
        for (int[] d : DOMES) {
            if ((x - d[0]) * (x - d[0]) + (z - d[1]) * (z - d[1]) <= DOME_R2) return true;
        }
        return false;
    }

    /** The top y of column (x, z). */
    static int topY(int x, int z) {
        int k = isqrt(x * x + z * z);
        if (k <= SINK_R) return FLOOR_Y;
        // k 14 and 15 give 65 and 66, so the clearing meets the ring summit at k 16.
        if (k < SINK_R + 3) return FLOOR_Y + (k - SINK_R); // the ramp up from the clearing
        if (k <= RING_R) {
            // The trench drops to the floor except within one of the diagonal, which stays at ring
            // height as a crossing; topKey marks that strip trim_8.
            if (k >= TRENCH_R0 && k <= TRENCH_R1 && wedge(x, z) && Math.abs(Math.abs(x) - Math.abs(z)) > 1) return FLOOR_Y;
            return RING_Y;
        }
        // The rim rises in three steps of six rings (36–41, 42–47, 48–53), then sits at RIM_Y from
        // 54 out.
        if (k <= 41) return 68;
        if (k <= 47) return 69;
        if (k <= 53) return 70;
        return RIM_Y;
    }

    /** The top block of column (x, z). */
    static String topKey(int x, int z) {
        int d2 = x * x + z * z;
        int k = isqrt(x * x + z * z);
        // d2 ≤ 5 covers the 21 cells out to (±1, ±2) and (±2, ±1).
        if (d2 <= 5) return "dais";
        // Spokes: the axes and the diagonals.
        boolean spoke = x == 0 || z == 0 || Math.abs(x) == Math.abs(z);
        if (k <= SINK_R) {
            // Rings 4 and 12 are metal; on ring 12 the spokes carry lanterns instead.
            if (k == 4 || k == 12) return k == 12 && spoke ? "lantern" : "metal_8";
            return "brick_8";
        }
        if (k < SINK_R + 3) return "stone_8";
        if (k <= RING_R) {
            if (k >= TRENCH_R0 && k <= TRENCH_R1 && wedge(x, z)) return Math.abs(Math.abs(x) - Math.abs(z)) <= 1 ? "trim_8" : "brick_8";
            if (k == 24) return "metal_8";
            if (k == 30 && spoke && !inDome(x, z)) return "lantern";
            return "stone_8";
        }
        // Bands alternate trim and stone starting with trim at k 36; bandAge gives 8 at k 36 and
        // 37, one less per later pair, down to 0 at k 52 and 53.
        if (k <= 53) return ((k - 36) % 2 == 0 ? "trim_" : "stone_") + bandAge(k);
        return "brick_8";
    }

    /** Every cell of the plan, packed position -> block key. */
    public static Map<Long, String> cells() {
        // A later put replaces the key at the same position, so the order of the sections below
        // decides what wins: altars, domes, ascent and vitrines overwrite the terrain.
        Map<Long, String> m = new LinkedHashMap<>();
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                if (!inDisc(x, z)) continue;
                int t = topY(x, z);
                put(m, x, t, z, topKey(x, z));
                for (int y = FLOOR_Y; y < t; y++) put(m, x, y, z, "stone_8");
                // Rock beneath the floor: deeper toward the centre, with a little noise.
                int k = isqrt(x * x + z * z);
                // Depth runs from 18–20 at the centre (k 0) to 3–5 at k 60; the floorMod term adds
                // 0 to 2.
                int depth = 3 + (RADIUS - k) * 15 / RADIUS + Math.floorMod(x * 31 + z * 17, 3);
                for (int dy = 1; dy <= depth; dy++) put(m, x, FLOOR_Y - dy, z, rock(x, FLOOR_Y - dy, z));
            }
        }
        // The crown: a brick course on the rim's outer ring, crenellated at the very edge.
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                if (!inDisc(x, z) || isqrt(x * x + z * z) < 59) continue;
                // The gap at |x| ≤ 1 lines up with the three-wide deck of the last ascent run at x
                // 0.
                if (z > 0 && Math.abs(x) <= 1) continue; // a gap on the south side
                put(m, x, 72, z, "brick_8");
                if (isqrt(x * x + z * z) == 60 && Math.floorMod(x + z, 2) == 0) put(m, x, 73, z, "brick_8");
            }
        }
        // Pillars on the rim, each topped with a lamp.
        for (int i = 0; i < PILLARS.length; i++) {
            // Ages cycle 0–8, so the 18 pillars use each age twice.
            int a = i % 9;
            for (int dy = 1; dy <= PILLAR_HEIGHT; dy++) put(m, PILLARS[i][0], RIM_Y + dy, PILLARS[i][1], "pillar_" + a);
            put(m, PILLARS[i][0], RIM_Y + PILLAR_HEIGHT + 1, PILLARS[i][1], "lamp_" + a);
        }
        // Towers: 3x3 columns with a trim cap and a lamp on top.
        for (int[] t : TOWERS) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Columns fill y 72–79, the cap sits at 80 and the lamp at 81.
                    for (int dy = 1; dy <= TOWER_HEIGHT; dy++) put(m, t[0] + dx, RIM_Y + dy, t[1] + dz, "pillar_8");
                    put(m, t[0] + dx, RIM_Y + TOWER_HEIGHT + 1, t[1] + dz, "trim_8");
                }
            }
            put(m, t[0], RIM_Y + TOWER_HEIGHT + 2, t[1], "lamp_8");
        }
        // The four altars: two-step plinths of their age with the altar on top.
        for (int a = 0; a < ALTARS.length; a++) {
            int ax = ALTARS[a][0], az = ALTARS[a][1];
            String brick = "brick_" + ALTAR_AGES[a];
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    // Altars stand at k 16 on the ring summit (67): plinth at 68, a 3x3 step at
                    // 69, the altar at ALTAR_Y 70.
                    put(m, ax + dx, 68, az + dz, brick);
                    if (Math.abs(dx) <= 1 && Math.abs(dz) <= 1) put(m, ax + dx, 69, az + dz, brick);
                }
            }
            put(m, ax, ALTAR_Y, az, "arena_altar");
        }
        // Domes: an open brick shell with a trim roof.
        for (int i = 0; i < DOMES.length; i++) {
            int cx = DOMES[i][0], cz = DOMES[i][1];
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    int d2 = dx * dx + dz * dz;
                    // The shell is the band 7 ≤ d2 ≤ 12, with openings on the axis lines at 68 and
                    // a checkerboard at 69; the roof at 70 covers d2 1–8, leaving the centre
                    // column open.
                    if (d2 >= 7 && d2 <= DOME_R2) {
                        if (dx != 0 && dz != 0) put(m, cx + dx, 68, cz + dz, "brick_" + DOME_AGES[i]);
                        if (Math.floorMod(dx + dz, 2) == 0) put(m, cx + dx, 69, cz + dz, "brick_" + DOME_AGES[i]);
                    }
                    if (d2 >= 1 && d2 <= 8) put(m, cx + dx, 70, cz + dz, "trim_" + DOME_AGES[i]);
                }
            }
        }
        // The arch: two pillar legs on the rim and a trim lintel with a lamp in the middle.
        for (int y = RIM_Y + 1; y < RIM_Y + ARCH_HEIGHT; y++) {
            put(m, -ARCH_HALF, y, ARCH_Z, "pillar_8");
            put(m, ARCH_HALF, y, ARCH_Z, "pillar_8");
        }
        for (int x = -ARCH_HALF; x <= ARCH_HALF; x++) put(m, x, RIM_Y + ARCH_HEIGHT, ARCH_Z, x == 0 ? "lamp_8" : "trim_8");
        // The platform: a brick deck with rock beneath and lamps at the corners.
        for (int x = -PLATFORM_HALF; x <= PLATFORM_HALF; x++) {
            for (int z = PLATFORM_Z0; z <= PLATFORM_Z1; z++) {
                put(m, x, PLATFORM_Y, z, "brick_8");
                // Depth is 2 plus half the distance to the nearest edge: 7 at the centre (0, 88),
                // 2 along the edges.
                int depth = 2 + Math.min(PLATFORM_HALF - Math.abs(x), Math.min(z - PLATFORM_Z0, PLATFORM_Z1 - z)) / 2;
                for (int dy = 1; dy <= depth; dy++) put(m, x, PLATFORM_Y - dy, z, rock(x, PLATFORM_Y - dy, z));
                // A low wall around the edge, open where the ascent leaves.
                boolean edge = Math.abs(x) == PLATFORM_HALF || z == PLATFORM_Z1 || z == PLATFORM_Z0;
                if (edge && !(z == PLATFORM_Z0 && x >= -2 && x <= 0)) put(m, x, PLATFORM_Y + 1, z, "stone_8");
                if (Math.abs(x) == PLATFORM_HALF && (z == PLATFORM_Z0 || z == PLATFORM_Z1)) {
                    put(m, x, PLATFORM_Y + 2, z, "pillar_8");
                    put(m, x, PLATFORM_Y + 3, z, "pillar_8");
                    put(m, x, PLATFORM_Y + 4, z, "lamp_8");
                }
            }
        }
        // The ascent: deck cells in the accent's age, edge cells as a stone course with a trim rail.
        for (Map.Entry<Long, Way> e : ascentCells().entrySet()) {
            int x = unpackX(e.getKey()), z = unpackZ(e.getKey());
            Way w = e.getValue();
            if (w.edge) {
                put(m, x, w.y, z, "stone_" + w.accent);
                put(m, x, w.y + 1, z, "trim_" + w.accent);
            } else {
                put(m, x, w.y, z, (w.bridge ? "trim_" : "brick_") + w.accent);
            }
            if (!w.bridge) {
                put(m, x, w.y - 1, z, "stone_8");
                // Bridges have nothing beneath; other runs get a shallow rock footing.
                for (int dy = 2; dy < (w.edge ? 3 : 5); dy++) put(m, x, w.y - dy, z, rock(x, w.y - dy, z));
            }
        }
        // The vitrines: glass over a pillar block.
        for (int i = 0; i < 9; i++) {
            // Nine, one per VITRINES row; index i is also the pillar and glass age.
            int[] v = vitrine(i);
            put(m, v[0], v[1] - 1, v[2], "pillar_" + i);
            put(m, v[0], v[1], v[2], "glass_" + i);
        }
        return m;
    }

    /** How many cells use each block key. */
    public static Map<String, Integer> counts() {
        // TreeMap keeps the keys sorted.
        Map<String, Integer> c = new TreeMap<>();
        for (String k : cells().values()) c.merge(k, 1, Integer::sum);
        return c;
    }

    /** Breadth-first walk from start to a standing spot on the rim (y 72, within
     *  the disc). Returns the step count, or -1 if unreachable. */
    public static int walkToRim(LongPredicate solid, int[] start) {
        // y 72 is the feet height on the rim top at RIM_Y 71.
        return walk(solid, start, (x, y, z) -> y == RIM_Y + 1 && inDisc(x, z));
    }

    interface Goal { boolean at(int x, int y, int z); }

    static int walk(LongPredicate solid, int[] start, Goal goal) {
        // Cells are marked seen when queued, so each is queued once and the first goal reached is
        // a shortest path. The start cell itself is never checked for footing.
        Set<Long> seen = new HashSet<>();
        ArrayDeque<long[]> q = new ArrayDeque<>();
        long s = pack(start[0], start[1], start[2]);
        seen.add(s);
        q.add(new long[] {s, 0});
        int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (!q.isEmpty()) {
            long[] cur = q.poll();
            int x = unpackX(cur[0]), y = unpackY(cur[0]), z = unpackZ(cur[0]);
            if (goal.at(x, y, z)) return (int) cur[1];
            for (int[] d : steps) {
                for (int dy : new int[] {0, 1, -1}) {
                    int nx = x + d[0], ny = y + dy, nz = z + d[1];
                    long p = pack(nx, ny, nz);
                    // A step moves one cell sideways and at most one up or down, onto a solid
                    // cell, with the feet and head cells free.
                    if (!seen.contains(p) && solid.test(pack(nx, ny - 1, nz)) && !solid.test(p) && !solid.test(pack(nx, ny + 1, nz))) {
                        seen.add(p);
                        q.add(new long[] {p, cur[1] + 1});
                    }
                }
            }
        }
        return -1;
    }

    public static int planWalkToRim() {
        Map<Long, String> m = cells();
        Map<Long, Boolean> solid = new HashMap<>();
        // Any plan cell counts as solid whatever its key, glass, lamps and rails included; every
        // other position is air.
        return walkToRim(p -> solid.computeIfAbsent(p, m::containsKey), arrival());
    }

    private static void put(Map<Long, String> m, int x, int y, int z, String key) {
        m.put(pack(x, y, z), key);
    }

    public static long pack(int x, int y, int z) {
        // x and z take 26 bits each (bits 38–63 and 12–37), y the low 12 bits; x or z outside
        // -2^25..2^25-1, or y outside -2048..2047, wraps. ascentCells uses y 0 for a column key.
        return ((long) (x & 0x3FFFFFF) << 38) | (y & 0xFFF) | ((long) (z & 0x3FFFFFF) << 12);
    }

    public static int unpackX(long p) {
        // The arithmetic shift sign-extends, so negative coordinates round-trip: pack(-1, 0, 0)
        // unpacks to x -1.
        return (int) (p << 0 >> 38);
    }

    public static int unpackY(long p) {
        return (int) (p << 52 >> 52);
    }

    public static int unpackZ(long p) {
        // Shifting left 26 drops the x bits; shifting right 38 brings z down with its sign.
        return (int) (p << 26 >> 38);
    }
}
