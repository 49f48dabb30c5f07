// Stand-in for Immersive Engineering's ExcavatorHandler: the excavator's mineral veins.
package blusunrize.immersiveengineering.api.excavator;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The veins of every dimension. */
public final class ExcavatorHandler {
    private static final MineralVeinList VEINS = new MineralVeinList();

    private ExcavatorHandler() {
    }

    public static MineralVeinList getMineralVeinList() {
        return VEINS;
    }

    public static void addVein(ResourceKey<Level> dimension, MineralVein vein) {
        VEINS.put(dimension, vein);
        resetCache();
    }

    /** Drops the cached vein lookups (the stand-in keeps none). */
    public static void resetCache() {
    }
}
