// Stand-in for EMI's EmiRecipeManager: the categories, recipes and workstations of a reload.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiIngredient;

import java.util.List;

/** Read access to EMI's recipes. */
public interface EmiRecipeManager {
    List<EmiRecipeCategory> getCategories();

    List<EmiRecipe> getRecipes(EmiRecipeCategory category);

    List<EmiIngredient> getWorkstations(EmiRecipeCategory category);
}
