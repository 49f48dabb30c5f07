package dev.vellelio.core.boss;

import java.util.Locale;

/**
 * The ten ages the boss's shots come from, in order; {@link #key} is the
 * lowercase name used in the shots table.
 */
public enum ShotAge {
    STONE,
    BRONZE,
    IRON,
    ARCANE,
    INDUSTRIAL,
    ELECTRIC,
    INFORMATION,
    SPACE,
    QUANTUM,
    SINGULARITY;

    /**
     * Renaming a constant changes its table key.
     */
    public final String key = name().toLowerCase(Locale.ROOT);

    /**
     * Reads COLORS by ordinal, so COLORS needs one entry per age in declaration order.
     */
    public int color() {
        return COLORS[ordinal()];
    }

    public static final int COUNT = values().length;

    /** One colour per age, in declaration order. */
    public static final int[] COLORS = {
            0xFFB347,  // stone
            0xFFD54A,  // bronze
            0xE06030,  // iron
            0x9B59FF,  // arcane
            0xF0F0F0,  // industrial
            0x40E0FF,  // electric
            0x40FF80,  // information
            0xE0E8FF,  // space
            0xE0B0FF,  // quantum
            0xF4F0FF,  // singularity
    };

    public static ShotAge byKey(String key) {
        for (ShotAge a : values()) {
            if (a.key.equals(key)) {
                return a;
            }
        }
        // An unknown or null key gives STONE.
        return STONE;
    }

    public static ShotAge byIndex(int i) {
        ShotAge[] v = values();
        // Wraps both ways: −1 gives SINGULARITY and 10 gives STONE.
        return v[Math.floorMod(i, v.length)];
    }
}
