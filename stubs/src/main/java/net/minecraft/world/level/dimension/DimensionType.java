// Stand-in for Minecraft's DimensionType: the fixed traits of a dimension.
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;

/** What kind of world a dimension is. */
public record DimensionType(OptionalLong fixedTime, boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm,
                            boolean natural, int minY, int height) {
    /** The overworld's traits. */
    public static final DimensionType OVERWORLD_TYPE = new DimensionType(OptionalLong.empty(), true, false, false, true, -64, 384);
    /** The nether's traits. */
    public static final DimensionType NETHER_TYPE = new DimensionType(OptionalLong.of(18000L), false, true, true, false, 0, 256);
    /** The end's traits. */
    public static final DimensionType END_TYPE = new DimensionType(OptionalLong.of(6000L), false, false, false, false, 0, 256);

    public boolean hasFixedTime() {
        return fixedTime.isPresent();
    }

    /** The sun's progress through the day (0..1, 0 at noon) at that time of day. */
    public float timeOfDay(long dayTime) {
        double d = frac(fixedTime.orElse(dayTime) / 24000.0 - 0.25);
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0F;
    }

    /** The moon phase (0..7) at that time of day. */
    public int moonPhase(long dayTime) {
        return (int) (dayTime / 24000L % 8L + 8L) % 8;
    }

    private static double frac(double v) {
        return v - Math.floor(v);
    }
}
