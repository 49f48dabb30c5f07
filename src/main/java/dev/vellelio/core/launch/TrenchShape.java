package dev.vellelio.core.launch;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The trench's schematic, in trench-local coordinates ({@code along}, {@code across}, {@code depth}).
 */
public final class TrenchShape {
    /** The last {@code along} position of the channel; the opening sits one further. */
    public static final int REACH = 2;

    /** The deepest channel layer; the ceiling lies one above it. */
    public static final int DEPTH = 3;

    private TrenchShape() {}

    public enum Kind { CHANNEL, OPENING, WALL }

    /**
     * @param along trench axis: -1 is the back wall, 0..{@link #REACH} the channel, {@code REACH + 1} the opening
     * @param across -2..+2, with the side walls at -2 and +2
     * @param depth 1..{@link #DEPTH} for the channel layers, {@code DEPTH + 1} for the ceiling
     */
    public record Cell(int along, int across, int depth, Kind kind) {}

    public static final List<Cell> CELLS = build();

    /**
     * Build order: for each depth layer, each row c in -1..1 gets its channel cells, then the
     * opening, then the back wall. The side walls of that layer follow, and the ceiling comes
     * last. firstFailure reports cells in this order.
     */
    private static List<Cell> build() {
        List<Cell> out = new ArrayList<>();
        for (int d = 1; d <= DEPTH; d++) {
            for (int c = -1; c <= 1; c++) {
                for (int a = 0; a <= REACH; a++) {
                    out.add(new Cell(a, c, d, Kind.CHANNEL));
                }
                // The opening and the back wall cover only across -1..1, so no cells exist at (-1,
                // ±2) or (REACH + 1, ±2).
                out.add(new Cell(REACH + 1, c, d, Kind.OPENING));
                out.add(new Cell(-1, c, d, Kind.WALL));
            }
            // Side walls along the channel
            for (int a = 0; a <= REACH; a++) {
                out.add(new Cell(a, -2, d, Kind.WALL));
                out.add(new Cell(a, 2, d, Kind.WALL));
            }
        }
        // Ceiling over the channel
        for (int a = 0; a <= REACH; a++) {
            for (int c = -1; c <= 1; c++) {
                out.add(new Cell(a, c, DEPTH + 1, Kind.WALL));
            }
        }
        // Totals with REACH 2 and DEPTH 3: 27 channel, 9 opening and 36 wall cells, 72 in all.
        return List.copyOf(out);
    }

    /** The number of wall cells: the back wall, the side walls and the ceiling. */
    public static long wallCount() {
        // With REACH 2 and DEPTH 3 this is 36: 9 back, 18 side and 9 ceiling cells.
        return CELLS.stream().filter(c -> c.kind() == Kind.WALL).count();
    }

    /** The first cell (in build order, ceiling cells last) that fails the predicate, or null. */
    public static Cell firstFailure(java.util.function.Predicate<Cell> fits) {
        for (Cell c : CELLS) {
            if (!fits.test(c)) {
                return c;
            }
        }
        return null;
    }
}
