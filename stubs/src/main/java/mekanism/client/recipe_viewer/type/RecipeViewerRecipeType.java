// Stand-in for Mekanism's RecipeViewerRecipeType: the recipe-viewer categories.
package mekanism.client.recipe_viewer.type;

import net.minecraft.resources.ResourceLocation;

/** A recipe-viewer category, by id. */
public record RecipeViewerRecipeType(ResourceLocation id) {
    /** The Solar Neutron Activator's category. */
    public static final RecipeViewerRecipeType ACTIVATING =
            new RecipeViewerRecipeType(ResourceLocation.fromNamespaceAndPath("mekanism", "activating"));
}
