// Stand-in for Mekanism's ChemicalStackIngredient: a chemical ingredient with an amount.
package mekanism.api.recipes.ingredients;

import java.util.List;

import mekanism.api.chemical.ChemicalStack;

/** A chemical input of a Mekanism recipe. */
public interface ChemicalStackIngredient {
    /** Every chemical that matches, at the needed amount. */
    List<ChemicalStack> getRepresentations();
}
