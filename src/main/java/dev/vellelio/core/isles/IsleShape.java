package dev.vellelio.core.isles;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The surface field of one isle and everything planted in it. Pure data: no world access.
 */
public final class IsleShape {
    /** Radius of the shrine isle's flat top. */
    public static final int SHRINE_FLAT = 7;

    public static final int SHRINE_MIN_RADIUS = 10;

    private final IsleSpec s;
    private final double p1, p2, p3, a1, a2, a3, base;

    private IsleShape(IsleSpec spec) {
        this.s = spec;
        // Seeded only from the isle seed with a fixed salt, so each isle's shape is reproducible.
        Random r = new Random(IsleLayout.mix(spec.seed(), 0x5A4EL));
        // Draw order matters: the phases come first, then build() consumes the same stream.
        // Reordering draws changes every isle.
        this.p1 = r.nextDouble() * Math.PI * 2;
        this.p2 = r.nextDouble() * Math.PI * 2;
        this.p3 = r.nextDouble() * Math.PI * 2;
        if (spec.shrine()) {
            // Steadier outline for the shrine's flat top.
            this.base = 0.94;
            this.a1 = 0.03;
            this.a2 = 0.02;
            this.a3 = 0.01;
        } else {
            this.base = 0.88;
            this.a1 = 0.06;
            this.a2 = 0.04;
            this.a3 = 0.02;
        }
        build(r);
    }

    public static IsleShape of(IsleSpec spec) {
        return new IsleShape(spec);
    }

    public IsleSpec spec() {
        return s;
    }

    /** Blocks the underside hangs below the top at ring {@code t}. */
    public static int underside(int depth, double t) {
        // t = 0 hangs the full depth, t >= 1 hangs none. Depth 10 at t = 0.5: 10 * 0.33 = 3.
        return (int) Math.round(depth * Math.pow(Math.max(0, 1.0 - t), 1.6));
    }

    /** Boundary radius in the direction {@code theta}: wobbly, never an exact circle. */
    double edge(double theta) {
        return s.radius() * (base + a1 * Math.sin(3 * theta + p1)
                + a2 * Math.sin(5 * theta + p2)
                + a3 * Math.sin(7 * theta + p3));
    }

    /** The smallest boundary radius over all directions. */
    double minEdge() {
        // A lower bound from each sine being at least -1; it need not be reached.
        return s.radius() * (base - a1 - a2 - a3);
    }

    /** Normalized radial coordinate: 0 at the centre, 1 on the boundary. */
    double t(int dx, int dz) {
        if (dx == 0 && dz == 0) return 0;
        return Math.sqrt(dx * dx + dz * dz) / edge(Math.atan2(dz, dx));
    }

    /** Whether the column offset is part of the solid. */
    public boolean inside(int dx, int dz) {
        return t(dx, dz) <= 1.0;
    }

    /** Top Y for the column offset: highest at the centre, one low at the rim. */
    public int topAt(int dx, int dz) {
        double t = t(dx, dz);
        if (s.shrine()) {
            // Inside radius 7 the shrine top is exactly flat; only the band past t = 0.85 drops a
            // block.
            if (dx * dx + dz * dz <= SHRINE_FLAT * SHRINE_FLAT) return s.top();
            return t > 0.85 ? s.top() - 1 : s.top();
        }
        if (t > 0.85) return s.top() - 1;
        // One block up while t <= 0.76 (1.2 * (1 - t²) rounds to 1), level to 0.85, one down
        // beyond.
        return s.top() + (int) Math.round(1.2 * (1 - t * t));
    }

    /** Bottom Y for the column offset, jittered by one block in the middle band. */
    public int bottomAt(int dx, int dz) {
        double t = t(dx, dz);
        int jitter = (t > 0.2 && t < 0.9)
                ? (int) (IsleLayout.mix(s.seed(), dx * 31L + dz) & 1) : 0;
        int b = s.top() - underside(s.depth(), t) - jitter;
        // Keeps bottom below top, so every inside column is at least two blocks tall.
        return Math.min(b, topAt(dx, dz) - 1);
    }

    /** What a cell of the shape holds. */
    public enum Kind {
        /** Plain skystone fill, the default. */
        SKYSTONE,
        /** Soil under a tree's grass. */
        DIRT,
        /** Grass under a tree. */
        GRASS,
        /** The lode block under the centre. */
        LODE,
        /** The hollow's open space: always air. */
        AIR,
        /** A crystal cluster growing up from the hollow's floor. */
        CLUSTER_UP,
        /** A crystal cluster hanging from the underside. */
        CLUSTER_DOWN,
        CLUSTER_NORTH, CLUSTER_SOUTH, CLUSTER_EAST, CLUSTER_WEST;

        /** Whether the cell is a crystal cluster rather than terrain. */
        public boolean cluster() {
            // Relies on every cluster kind being declared after CLUSTER_UP; new terrain kinds must
            // go before it.
            return ordinal() >= CLUSTER_UP.ordinal();
        }

        /** Offset from the cluster to the block it is attached to. */
        public int[] support() {
            return switch (this) {
                case CLUSTER_UP -> new int[]{0, -1, 0};
                case CLUSTER_DOWN -> new int[]{0, 1, 0};
                case CLUSTER_NORTH -> new int[]{0, 0, 1};
                case CLUSTER_SOUTH -> new int[]{0, 0, -1};
                case CLUSTER_EAST -> new int[]{-1, 0, 0};
                case CLUSTER_WEST -> new int[]{1, 0, 0};
                default -> new int[]{0, 0, 0};
            };
        }
    }

    @FunctionalInterface
    public interface Sink {
        void put(int x, int y, int z, Kind kind);
    }

    /** A tree position in world coordinates, one above its grass. */
    public record Tree(int x, int y, int z) {}

    private final Map<Long, Kind> specials = new LinkedHashMap<>();
    private final List<Tree> trees = new ArrayList<>();
    private int hollowR;
    private int hollowX, hollowZ;

    /** Pack a world cell into one long (26 bits each for x and z, 12 for y). */
    private static long key(int x, int y, int z) {
        // emit undoes this by sign extension, so x and z round-trip within ±2^25 and y within
        // -2048..2047; beyond that they wrap.
        return ((long) (x & 0x3FFFFFF) << 38) | (((long) (z & 0x3FFFFFF)) << 12) | (y & 0xFFF);
    }

    private void special(int dx, int y, int dz, Kind k) {
        // First kind planted in a cell wins, so the build order below decides overlaps.
        specials.putIfAbsent(key(s.x() + dx, y, s.z() + dz), k);
    }

    /** Whether nothing has been planted in this cell yet. */
    private boolean free(int dx, int y, int dz) {
        return !specials.containsKey(key(s.x() + dx, y, s.z() + dz));
    }

    private void build(Random r) {
        int rad = s.radius();
        double minEdge = minEdge();

        // The hollow first. Small isles get none; the shrine isle's sits just
        // outside its flat top, other isles' at 0.4 of the radius.
        int hx = 0, hz = 0, hy = 0;
        // Columns under tree patches; the underside pass skips them. Packed the same way at both
        // uses.
        Set<Long> pocketCols = new HashSet<>();
        if (s.size() != IsleSize.SMALL) {
            int hr = s.size() == IsleSize.LARGE ? 3 : 2;
            double angle = r.nextDouble() * Math.PI * 2;
            // Radius 20 medium: 8 + 2 + 2 = 12 fits under 0.85 * 15.2. Radius 13 medium: 9.2
            // exceeds 8.4, so no hollow and hollowR stays 0.
            double dist = s.shrine() ? SHRINE_FLAT + hr + 2 : 0.40 * rad;
            // The hollow must fit well inside the smallest possible edge.
            if (dist + hr + 2 <= 0.85 * minEdge) {
                hollowR = hr;
                hx = (int) Math.round(Math.cos(angle) * dist);
                hz = (int) Math.round(Math.sin(angle) * dist);
                // The hollow's top sits one block under the surface.
                hy = s.top() - hr - 1;
                hollowX = hx;
                hollowZ = hz;
            }
        }

        // Trees stay within 0.55 of the smallest edge, clear of the hollow and of each other.
        for (int i = 0; i < s.trees(); i++) {
            double minD = s.shrine() ? SHRINE_FLAT + 2 : 2;
            double maxD = 0.55 * minEdge;
            // Ten tries per tree; a tree that finds no spot is dropped, so trees() can hold fewer
            // than spec.trees().
            for (int attempt = 0; attempt < 10 && maxD >= minD; attempt++) {
                double angle = r.nextDouble() * Math.PI * 2;
                double d = minD + r.nextDouble() * (maxD - minD);
                int tx = (int) Math.round(Math.cos(angle) * d);
                int tz = (int) Math.round(Math.sin(angle) * d);
                if (hollowR > 0 && Math.hypot(tx - hx, tz - hz) < hollowR + 3) continue;
                boolean near = false;
                for (Tree t : trees) {
                    // Stored trees are in world coordinates, hence the subtraction.
                    if (Math.hypot(t.x() - s.x() - tx, t.z() - s.z() - tz) < 5) near = true;
                }
                if (near || (tx == 0 && tz == 0)) continue;
                // A 3x3 patch of grass over two layers of dirt.
                for (int ox = -1; ox <= 1; ox++) {
                    for (int oz = -1; oz <= 1; oz++) {
                        int cx = tx + ox, cz = tz + oz;
                        int top = topAt(cx, cz);
                        special(cx, top, cz, Kind.GRASS);
                        // Dirt stops above the bottom so it never hangs out of the underside.
                        for (int y = top - 2; y < top; y++) {
                            if (y > bottomAt(cx, cz)) special(cx, y, cz, Kind.DIRT);
                        }
                        pocketCols.add(((long) cx << 32) ^ (cz & 0xffffffffL));
                    }
                }
                // The tree stands on the grass.
                trees.add(new Tree(s.x() + tx, topAt(tx, tz) + 1, s.z() + tz));
                break;
            }
        }

        // Carve the hollow and collect its floor cells.
        List<int[]> floor = new ArrayList<>();
        if (hollowR > 0) {
            for (int dx = -hollowR; dx <= hollowR; dx++) {
                for (int dy = -hollowR; dy <= hollowR; dy++) {
                    for (int dz = -hollowR; dz <= hollowR; dz++) {
                        if (dx * dx + dy * dy + dz * dz > hollowR * hollowR + 0.5) continue;
                        int cx = hx + dx, cz = hz + dz, y = hy + dy;
                        if (y <= bottomAt(cx, cz) || y > topAt(cx, cz)) continue;
                        special(cx, y, cz, Kind.AIR);
                        // A floor cell has no hollow below it and solid rock under it.
                        boolean belowAir = dx * dx + (dy - 1) * (dy - 1) + dz * dz
                                <= hollowR * hollowR + 0.5;
                        // Floor cells lie directly above the hollow's lowest layer, with solid
                        // rock still below.
                        if (!belowAir && y - 1 > bottomAt(cx, cz)) floor.add(new int[]{cx, y, cz});
                    }
                }
            }
            // Opens a shaft from the hollow centre up through the surface.
            for (int y = hy; y <= topAt(hx, hz); y++) special(hx, y, hz, Kind.AIR);
        }

        // The lode takes the bottom cell of the centre column.
        if (s.lode()) special(0, bottomAt(0, 0), 0, Kind.LODE);

        // Split the crystals between the hollow floor, the rim and the underside.
        int n = s.crystals();
        // n = 9: min(3, 9 / 4 + 1) = 3 in the hollow, then 2 on the rim and 4 underneath.
        int inHollow = floor.isEmpty() ? 0 : Math.min(3, Math.min(floor.size(), n / 4 + 1));
        int rest = n - inHollow;
        int onRim = (int) Math.round(rest * 0.35);
        int under = rest - onRim;

        for (int i = 0; i < inHollow && !floor.isEmpty(); i++) {
            int[] f = floor.remove(r.nextInt(floor.size()));
            // The shaft column gets no cluster; the retry ends because the floor list shrinks.
            if (f[0] == hx && f[2] == hz) { i--; continue; }
            // put, not special(): the cluster must replace the AIR already planted there.
            specials.put(key(s.x() + f[0], f[1], s.z() + f[2]), Kind.CLUSTER_UP);
        }

        // Rim clusters sit just outside the edge, attached to it.
        List<int[]> rim = new ArrayList<>();
        // One block past the radius is enough because the edge never exceeds it.
        for (int dx = -rad - 1; dx <= rad + 1; dx++) {
            for (int dz = -rad - 1; dz <= rad + 1; dz++) {
                if (!inside(dx, dz)) continue;
                if (!inside(dx + 1, dz)) rim.add(new int[]{dx, dz, Kind.CLUSTER_EAST.ordinal()});
                if (!inside(dx - 1, dz)) rim.add(new int[]{dx, dz, Kind.CLUSTER_WEST.ordinal()});
                if (!inside(dx, dz + 1)) rim.add(new int[]{dx, dz, Kind.CLUSTER_SOUTH.ordinal()});
                if (!inside(dx, dz - 1)) rim.add(new int[]{dx, dz, Kind.CLUSTER_NORTH.ordinal()});
            }
        }
        for (int i = 0; i < onRim && !rim.isEmpty(); i++) {
            int[] e = rim.remove(r.nextInt(rim.size()));
            Kind k = Kind.values()[e[2]];
            int[] sup = k.support();
            // The cluster goes in the outside neighbour: EAST support is -1 in x, so cx = dx + 1.
            int cx = e[0] - sup[0], cz = e[1] - sup[2];
            int lo = bottomAt(e[0], e[1]);
            int hi = topAt(e[0], e[1]) - 1;
            int y = hi > lo ? lo + r.nextInt(hi - lo + 1) : lo;
            // Occupied or inside cells drop the cluster, so fewer than onRim may land.
            if (!inside(cx, cz) && free(cx, y, cz)) special(cx, y, cz, k);
        }

        // Underside clusters in the middle band, away from the tree patches.
        int i = 0;
        // Capped at 8 tries per cluster, so fewer than under may be placed.
        for (int tries = 0; i < under && tries < under * 8; tries++) {
            int dx = r.nextInt(2 * rad + 1) - rad;
            int dz = r.nextInt(2 * rad + 1) - rad;
            double t = t(dx, dz);
            if (t < 0.15 || t > 0.85) continue;
            if (pocketCols.contains(((long) dx << 32) ^ (dz & 0xffffffffL))) continue;
            int y = bottomAt(dx, dz) - 1;
            if (free(dx, y, dz)) { special(dx, y, dz, Kind.CLUSTER_DOWN); i++; }
        }
    }

    /** Every planted tree, in planting order. */
    public List<Tree> trees() {
        // Returns the internal list itself.
        return trees;
    }

    /** The hollow's centre offset from the isle centre. */
    public int[] hollowCentre() {
        // {0, 0} when there is no hollow.
        return new int[]{hollowX, hollowZ};
    }

    /** The hollow's radius, or 0 when there is none. */
    public int hollowRadius() {
        return hollowR;
    }

    /** The lowest/highest Y this shape can ever occupy. */
    public int minY() {
        // Bottom goes at most depth + 1 below top, and a hanging cluster one more.
        return s.top() - s.depth() - 2;
    }

    public int maxY() {
        return s.top() + 2;
    }

    /** Emit every cell whose column lies within the given x/z bounds. */
    public void emit(Sink sink, int minX, int minZ, int maxX, int maxZ) {
        // One past the radius covers rim clusters just outside the edge.
        int rad = s.radius() + 1;
        int x0 = Math.max(minX, s.x() - rad), x1 = Math.min(maxX, s.x() + rad);
        int z0 = Math.max(minZ, s.z() - rad), z1 = Math.min(maxZ, s.z() + rad);
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                int dx = x - s.x(), dz = z - s.z();
                if (!inside(dx, dz)) continue;
                int top = topAt(dx, dz);
                for (int y = bottomAt(dx, dz); y <= top; y++) {
                    // Planted cells are skipped here and written once below, so AIR really leaves
                    // a gap.
                    if (!specials.containsKey(key(x, y, z))) sink.put(x, y, z, Kind.SKYSTONE);
                }
            }
        }
        // Planted cells come out in planting order, with no inside() check.
        for (Map.Entry<Long, Kind> e : specials.entrySet()) {
            long k = e.getKey();
            int x = (int) (k >> 38);
            int z = (int) ((k << 26) >> 38);
            int y = (int) ((k << 52) >> 52);
            if (x >= minX && x <= maxX && z >= minZ && z <= maxZ) sink.put(x, y, z, e.getValue());
        }
    }

    /** Emit the whole shape, unbounded. */
    public void emitAll(Sink sink) {
        emit(sink, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
}
