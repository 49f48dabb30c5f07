package dev.vellelio.core.compat.kubejs;

import dev.vellelio.core.gate.RecipeMarkers;

/**
 * The script global {@code VelleLio} that {@link VellelioKubeJSPlugin} binds: the pack's scripts
 * declare Station Ages and per-recipe Age markers through it, collected by {@link RecipeMarkers}
 * until the recipe gate drains them on the next recipe load.
 */
public final class VelleLioJS {
    private VelleLioJS() {
    }

    /** The recipe type {@code type} is a station of {@code age}. */
    public static void stationAge(String type, String age) {
        RecipeMarkers.stationAge(type, age);
    }

    /** The recipe needs {@code age}. */
    public static void requireAge(String recipeId, String age) {
        RecipeMarkers.requireAge(recipeId, age);
    }

    /** The recipe is live only until {@code age}. */
    public static void untilAge(String recipeId, String age) {
        RecipeMarkers.untilAge(recipeId, age);
    }
}
