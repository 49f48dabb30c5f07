package dev.vellelio.core.command;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/**
 * Pure decisions for the locate command, kept free of Minecraft types: radius math,
 * chunk window, labels and ordering.
 */
public final class LocateRules {
    /**
     * The radius is measured in blocks, and accepted values run from 1 to MAX_RADIUS.
     */
    public static final int DEFAULT_RADIUS = 512;
    public static final int MAX_RADIUS = 2048;
    /** Lines sent to chat; the total count is always reported. */
    public static final int MAX_LINES = 60;
    /** Height for teleport targets whose block is not loaded; the command teleports to the surface. */
    public static final int UNKNOWN_Y = Integer.MIN_VALUE;

    /**
     * distance is the rounded horizontal distance from the origin to the block centre.
     */
    public record Hit(String kind, int x, int y, int z, int distance) { }

    private LocateRules() { }

    public static int clampRadius(int radius) {
        // 0 or a negative value becomes 1, and 5000 becomes 2048.
        return Math.max(1, Math.min(MAX_RADIUS, radius));
    }

    public static int distance(double ox, double oz, int x, int z) {
        // The +0.5 offsets measure to the centre of the block. From (0.5, 0.5) to block (3, 4), dx
        // = 3 and dz = 4, so the distance is 5.
        double dx = (x + 0.5) - ox;
        double dz = (z + 0.5) - oz;
        return (int) Math.round(Math.sqrt(dx * dx + dz * dz));
    }

    public static boolean within(double ox, double oz, int x, int z, int radius) {
        // The rounded distance is compared, so a point up to half a block beyond the radius still
        // counts.
        return distance(ox, oz, x, z) <= radius;
    }

    /** Chunk window covering the circle's bounding box, inclusive. */
    public static int[] chunkRange(double ox, double oz, int radius) {
        int x = (int) Math.floor(ox);
        int z = (int) Math.floor(oz);
        // The shift floors negative values. With x = -1 and radius 16, the x range is -17 >> 4 =
        // -2 through 15 >> 4 = 0.
        return new int[] {(x - radius) >> 4, (x + radius) >> 4, (z - radius) >> 4, (z + radius) >> 4};
    }

    public static <T> List<T> sorted(List<T> hits, Function<T, Hit> key) {
        // The input list is copied, so the caller's list is never reordered.
        List<T> out = new ArrayList<>(hits);
        out.sort(Comparator.comparingInt((T t) -> key.apply(t).distance())
                .thenComparing(t -> key.apply(t).kind())
                .thenComparingInt(t -> key.apply(t).x())
                .thenComparingInt(t -> key.apply(t).z()));
        return out;
    }

    /** "gold_vein" -> "Gold Vein", the fallback for a name without a translation key. */
    public static String pretty(String path) {
        // Only the last path segment is used, and repeated underscores are skipped, so "a__b"
        // becomes "A B".
        String last = path.substring(path.lastIndexOf('/') + 1);
        StringBuilder b = new StringBuilder();
        for (String w : last.split("_")) {
            if (w.isEmpty()) {
                continue;
            }
            if (!b.isEmpty()) {
                b.append(' ');
            }
            b.append(w.substring(0, 1).toUpperCase(Locale.ROOT)).append(w.substring(1));
        }
        return b.toString();
    }

    /** Surface-safe /tp for columns with no known floor height. */
    public static String teleport(int x, int y, int z) {
        // With spread 0 and range 1, spreadplayers lands on the surface of the column.
        return y == UNKNOWN_Y
                ? "/spreadplayers " + x + " " + z + " 0 1 false @s"
                : "/tp @s " + x + " " + y + " " + z;
    }

    public static String coords(int x, int y, int z) {
        // "~" stands in for a height that is not known.
        return x + " " + (y == UNKNOWN_Y ? "~" : String.valueOf(y)) + " " + z;
    }

    /** True when x/z lies inside the footprint expanded by margin in every direction. */
    public static boolean inBox(int x, int z, int minX, int minZ, int maxX, int maxZ, int margin) {
        // The bounds are inclusive on all four sides.
        return x >= minX - margin && x <= maxX + margin
                && z >= minZ - margin && z <= maxZ + margin;
    }
}
