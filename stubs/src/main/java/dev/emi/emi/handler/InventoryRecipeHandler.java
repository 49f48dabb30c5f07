// Stand-in for EMI's InventoryRecipeHandler: fills the player's 2x2 grid (a mixin target of the tree).
package dev.emi.emi.handler;

import dev.emi.emi.api.recipe.EmiRecipe;

/** The inventory crafting handler. */
public class InventoryRecipeHandler {
    /** Crafting recipes that fit the 2x2 grid; the stand-in fills no grid. */
    public boolean supportsRecipe(EmiRecipe recipe) {
        // Always false in this stub, unlike EMI, which accepts crafting recipes that fit the 2x2
        // grid.
        return false;
    }
}
