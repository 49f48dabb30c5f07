// Stand-in for TFC's Helpers: the few helpers the tree calls.
package net.dries007.tfc.util;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeManager;

/** TFC helpers. */
public final class Helpers {
    private Helpers() {
    }

    /** Cooler above sea level: 0.16225 °C per block, at most 17.822 °C. */
    public static float adjustAverageTemperatureByElevation(int y, float averageTemperature, float seaLevel) {
        if (y <= seaLevel) return averageTemperature;
        return averageTemperature - Math.min((y - seaLevel) * 0.16225f, 17.822f);
    }

    /** Rebuilds TFC's caches of recipes and data (the stand-in keeps none). */
    public static void updateReloadableData(RegistryAccess access, RecipeManager recipes) {
    }
}
