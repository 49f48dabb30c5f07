// Stand-in for Mekanism's ItemStackIngredient: an item ingredient with an amount.
package mekanism.api.recipes.ingredients;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** An item input of a Mekanism recipe. */
public interface ItemStackIngredient {
    /** Every stack that matches, at the needed count. */
    List<ItemStack> getRepresentations();
}
