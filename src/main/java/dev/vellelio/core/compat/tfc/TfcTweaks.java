package dev.vellelio.core.compat.tfc;

import dev.vellelio.core.config.ServerConfig;

import net.dries007.tfc.config.TFCConfig;

/** The TFC balancing switches. */
public final class TfcTweaks {

    private TfcTweaks() {}

    /** The "no thirst" switch. */
    public static boolean thirstDisabled() {
        return ServerConfig.tfcDisableThirst();
    }

    /**
     * The thirst capacity used in place of TFC's own.
     */
    public static float maxThirst() {
        // A fixed capacity that no config value changes.
        return 100f;
    }

    /**
     * The effective TFC health modifier, floored as {@link NutritionFloor} describes at TFC's own
     * {@code nutritionDefaultHealthModifier}.
     */
    public static float healthModifier(float tfcModifier) {
        float baseline;
        // Reading TFC's server config can throw, for example before the config is loaded.
        try {
            baseline = TFCConfig.SERVER.nutritionDefaultHealthModifier.get().floatValue();
        } catch (RuntimeException e) {
            return tfcModifier; // an unreadable baseline leaves the modifier as it is
        }
        return NutritionFloor.apply(tfcModifier, baseline, ServerConfig.tfcNoNutritionMalus());
    }
}
