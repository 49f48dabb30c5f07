// Stand-in for Mekanism's MekanismRecipeType: its recipe types and their caches.
package mekanism.common.recipe;

/** Mekanism's recipe types (their input caches are not kept in the stand-in). */
public final class MekanismRecipeType {
    private MekanismRecipeType() {
    }

    /** Drops every recipe type's cached lookups. */
    public static void clearCache() {
    }
}
