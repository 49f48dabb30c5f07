// Stand-in for Minecraft's RecipeBookType: the recipe book tabs of the menus.
package net.minecraft.world.inventory;

/** Recipe book kinds. */
public enum RecipeBookType {
    CRAFTING, FURNACE, BLAST_FURNACE, SMOKER
}
