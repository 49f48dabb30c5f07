package dev.vellelio.core.immersion;

import java.util.Set;

/**
 * Age gating for recipe viewers and tooltip overlays.
 */
public final class ViewerGate {

    /** Recipe/usage viewer screens blocked until the viewer is open. */
    public static final Set<String> VIEWER_SCREENS = Set.of(
            "dev.emi.emi.screen.RecipeScreen",
            "dev.emi.emi.screen.BoMScreen",
            "mezz.jei.gui.recipes.RecipesGui");

    private ViewerGate() {}

    /** Whether opening {@code screenClass} must be blocked by the viewer gate. */
    public static boolean screenBlocked(String screenClass, boolean viewerOpen) {
        // Matching is on the exact class name, so subclasses of these screens are not blocked.
        return !viewerOpen && screenClass != null && VIEWER_SCREENS.contains(screenClass);
    }

    /** Open when the age allows it, and always in creative. */
    public static boolean open(boolean ageAllows, boolean creative) {
        return ageAllows || creative;
    }

    /**
     * Whether the overlay is open: the status is known and block info is
     * enabled, or the player is in creative.
     */
    public static boolean overlayOpen(boolean statusKnown, boolean blockInfo, boolean creative) {
        // Outside creative, both a known status and enabled block info are required.
        return open(statusKnown && blockInfo, creative);
    }

    /**
     * The desired overlay state, or {@code null} when nothing needs to change.
     *
     * @param wasAllowed last decision the gate made, {@code null} before any
     */
    public static Boolean target(boolean allowed, Boolean wasAllowed, boolean enabledNow) {
        if (!allowed) {
            return enabledNow ? Boolean.FALSE : null;
        }
        // Once the gate has allowed the overlay, it does not re-enable it, so an overlay the
        // player turned off stays off. Only the first allowed decision, or one after a denial,
        // turns a disabled overlay on.
        return Boolean.TRUE.equals(wasAllowed) ? null : (enabledNow ? null : Boolean.TRUE);
    }

    /** Whether a tooltip translation key belongs to TFC's nutrition info. */
    public static boolean isNutritionKey(String translationKey) {
        // Exact keys plus the prefixes "tfc.tooltip.nutrition_" and "tfc.enum.nutrient." are
        // matched.
        return translationKey.equals("tfc.tooltip.nutrition")
                || translationKey.startsWith("tfc.tooltip.nutrition_")
                || translationKey.equals("tfc.tooltip.hold_shift_for_nutrition_info")
                || translationKey.startsWith("tfc.enum.nutrient.");
    }
}
