package dev.vellelio.core.compat.tfc;

/** How the nutrition-malus switch touches TFC's health modifier: the modifier only rises to TFC's own baseline. */
public final class NutritionFloor {

    private NutritionFloor() {}

    /**
     * The effective TFC health modifier. With the switch on, a modifier below the baseline is lifted up to it.
     * A NaN modifier, a baseline that is not positive and a disabled switch pass the modifier through unchanged.
     */
    public static float apply(float modifier, float baseline, boolean disableMalus) {
        // Example: modifier 0.6 with baseline 0.85 gives 0.85, while 1.2 stays 1.2, because the
        // floor only raises the value.
        if (disableMalus && baseline > 0f && !Float.isNaN(modifier)) {
            return Math.max(modifier, baseline);
        }
        return modifier;
    }
}
