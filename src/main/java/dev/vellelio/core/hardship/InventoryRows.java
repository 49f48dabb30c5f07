package dev.vellelio.core.hardship;

import dev.vellelio.core.age.AgeId;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Pure rules for the inventory hardship: how many rows of the main inventory are
 * open per age. Hotbar slots are never locked. No Minecraft or loader types here.
 */
public final class InventoryRows {

    /** First main-inventory slot index; lower indices are the hotbar. */
    public static final int MAIN_START = 9;

    /** Slots per row; rows are locked whole. */
    public static final int ROW = 9;

    /** Rows in the main inventory — the ceiling for any age. */
    public static final int ALL = 3;

    /**
     * Every age from AgeId.all() gets an entry, because defaultRows unboxes the map value without
     * a null check.
     */
    private static final Map<AgeId, Integer> DEFAULTS = defaults();

    private InventoryRows() {}

    private static Map<AgeId, Integer> defaults() {
        Map<AgeId, Integer> m = new EnumMap<>(AgeId.class);
        // Every row open, except fewer in Dawn and Age 0.
        for (AgeId a : AgeId.all()) m.put(a, ALL);
        // These overrides run after the fill, so they replace its value of ALL.
        m.put(AgeId.DAWN, 0);
        m.put(AgeId.AGE_0, 2);
        return m;
    }

    /** Built-in open-row count for {@code age}. */
    public static int defaultRows(AgeId age) {
        return DEFAULTS.get(age);
    }

    /**
     * Rows open at {@code current}: the configured count clamped to 0..3 — a
     * missing age reads as fully open.
     */
    public static int rows(AgeId current, Function<AgeId, Integer> rowsOf) {
        Integer n = rowsOf.apply(current);
        // The configured count is clamped: 5 gives 3, -2 gives 0, and null gives 3.
        return n == null ? ALL : Math.max(0, Math.min(ALL, n));
    }

    /** Rows a player actually sees: the world's count, or every row when exempt. */
    public static int rowsFor(int worldRows, boolean exempt) {
        return exempt ? ALL : worldRows;
    }

    /**
     * Whether slot {@code index} is locked with {@code openRows} rows open: the
     * first {@code ALL - openRows} main-inventory rows are locked; hotbar slots
     * (below {@link #MAIN_START}) never are.
     */
    public static boolean locked(int index, int openRows) {
        // With openRows=2, firstOpen is 18, so slots 9..17 are locked and 18 upward are open. With
        // 0 open rows, all of 9..35 are locked.
        return index >= MAIN_START && index < firstOpen(openRows);
    }

    /**
     * First open main-inventory index — the border between locked and open rows.
     * With every row open it equals {@link #MAIN_START}.
     */
    public static int firstOpen(int openRows) {
        // Clamps again, so callers may pass unclamped counts. Three open rows give 9 and zero open
        // rows give 36.
        return MAIN_START + ROW * (ALL - Math.max(0, Math.min(ALL, openRows)));
    }
}
