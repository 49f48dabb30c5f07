package dev.vellelio.core.hardship;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.immersion.AgeStatus;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * Pure rules for the locked crafting grid, active while {@code
 * hardship.gridLockUntilAge} still lies ahead, plus the slot orders used to read a
 * ground pile as a 2x2 grid. Nothing here touches Minecraft or the loader.
 */
public final class GridLock {

    /** The default for {@code gridLockUntilAge}: the grid stays locked until Age 0. */
    public static final AgeId DEFAULT_UNTIL = AgeId.AGE_0;

    /** The {@code gridLockUntilAge} value with no end age. */
    public static final String NEVER = "never";

    /** Stacks of a ground pile that take part in a craft. */
    public static final int PILE_SLOTS = 4;

    private GridLock() {}

    /**
     * The age at which the lock expires, empty when {@code value} is {@code never}
     * (case-insensitive). Unknown ages fall back to the default.
     */
    public static Optional<AgeId> until(String value) {
        if (isNever(value)) {
            return Optional.empty();
        }
        return Optional.of(AgeId.byId(value).orElse(DEFAULT_UNTIL));
    }

    /** True if {@code value} is an age id ({@code age_2}, {@code age_7}, …) or {@code never}. */
    public static boolean isValid(Object value) {
        return value instanceof String s && (isNever(s) || AgeId.byId(s).isPresent());
    }

    /**
     * Grids are locked while the current age is still short of {@code until}. An
     * empty {@code until} ({@link #NEVER}) never locks.
     */
    public static boolean active(AgeId current, Optional<AgeId> until) {
        // orElse(false): "never" means the grid is never locked. This is the opposite default to
        // CaveDwellerGate.hunts.
        return until.map(a -> !AgeStatus.reached(current, a)).orElse(false);
    }

    /** Exempt players are never locked. */
    public static boolean locks(boolean active, boolean exempt) {
        return active && !exempt;
    }

    /**
     * The pile's slot order as laid out on a 2x2 grid when seen from the crafter's
     * horizontal {@code facing} ({@code Direction.get2DDataValue()}).
     */
    public static int[] viewOrder(int facing) {
        // floorMod maps any int onto 0..3, so -1 reads as 3. Cases 1 and 3 are quarter turns of
        // the 0 1 / 2 3 layout, and the default (case 2) is the half turn, the reversed order.
        return switch (Math.floorMod(facing, 4)) {
            case 0 -> new int[] {0, 1, 2, 3};
            case 1 -> new int[] {1, 3, 0, 2};
            case 3 -> new int[] {2, 0, 3, 1};
            default -> new int[] {3, 2, 1, 0};
        };
    }

    /**
     * Slot orders to try when matching a pile: the crafter's {@link #viewOrder}
     * first, then every other permutation of the four slots, without duplicates.
     */
    public static List<int[]> orders(int facing) {
        // A LinkedHashSet keeps insertion order, so the view order stays first. Lists of Integer
        // compare by value, where int[] would compare by identity. The view order's copy from
        // permute is dropped, which leaves exactly 24 orders.
        Set<List<Integer>> seen = new LinkedHashSet<>();
        int[] view = viewOrder(facing);
        seen.add(List.of(view[0], view[1], view[2], view[3]));
        permute(new int[] {0, 1, 2, 3}, 0, seen);
        List<int[]> out = new ArrayList<>(seen.size());
        for (List<Integer> order : seen) {
            out.add(new int[] {order.get(0), order.get(1), order.get(2), order.get(3)});
        }
        return out;
    }

    /**
     * Works only on four values, since each leaf reads indices 0..3.
     */
    private static void permute(int[] values, int depth, Set<List<Integer>> out) {
        if (depth == values.length) {
            out.add(List.of(values[0], values[1], values[2], values[3]));
            return;
        }
        for (int i = depth; i < values.length; i++) {
            swap(values, depth, i);
            permute(values, depth + 1, out);
            // Swapping back restores the array for the next i, so every branch starts from the
            // same prefix.
            swap(values, depth, i);
        }
    }

    private static void swap(int[] values, int i, int j) {
        int t = values[i];
        values[i] = values[j];
        values[j] = t;
    }

    private static boolean isNever(String value) {
        return value != null && value.trim().toLowerCase(Locale.ROOT).equals(NEVER);
    }
}
