// Stand-in for Minecraft's ClientRecipeBook: here only which recipe book panels are open.
package net.minecraft.client;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.world.inventory.RecipeBookType;

/** The local player's recipe book. */
public class ClientRecipeBook {
    private final Set<RecipeBookType> open = EnumSet.noneOf(RecipeBookType.class);

    /** Whether the recipe book of a menu type is open. */
    public boolean isOpen(RecipeBookType type) {
        return open.contains(type);
    }

    /** Opens or closes the recipe book of a menu type. */
    public void setOpen(RecipeBookType type, boolean isOpen) {
        if (isOpen) {
            open.add(type);
        } else {
            open.remove(type);
        }
    }
}
