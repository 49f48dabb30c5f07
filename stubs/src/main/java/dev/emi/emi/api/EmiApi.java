// Stand-in for EMI's EmiApi.
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipeManager;
import dev.emi.emi.runtime.EmiReloadManager;

/** Entry to EMI's runtime state. */
public final class EmiApi {
    private EmiApi() {
    }

    /** The recipes of the last reload. */
    public static EmiRecipeManager getRecipeManager() {
        return EmiReloadManager.recipes();
    }
}
