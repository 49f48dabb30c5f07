// Stand-in for Mekanism's ItemStackChemicalToItemStackRecipe: item + chemical to item.
package mekanism.api.recipes;

import java.util.List;

import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import mekanism.api.recipes.ingredients.ItemStackIngredient;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;

/** A recipe of an item and a chemical giving an item. */
public abstract class ItemStackChemicalToItemStackRecipe implements Recipe<RecipeInput> {
    public abstract ItemStackIngredient getItemInput();

    public abstract ChemicalStackIngredient getChemicalInput();

    /** The outputs, for display. */
    public abstract List<ItemStack> getOutputDefinition();

    /** True when the chemical is used every tick of the process. */
    public abstract boolean perTickUsage();
}
