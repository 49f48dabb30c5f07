// Stand-in for EMI's EmiRegistry: what a plugin registers.
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;

import java.util.function.Predicate;

import net.minecraft.world.item.crafting.RecipeManager;

/** Categories, workstations and recipes of one reload. */
public interface EmiRegistry {
    /** The game's recipes. */
    RecipeManager getRecipeManager();

    void addCategory(EmiRecipeCategory category);

    void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation);

    void addRecipe(EmiRecipe recipe);

    /** Drops the recipes matching the predicate, added before or after. */
    void removeRecipes(Predicate<EmiRecipe> predicate);
}
