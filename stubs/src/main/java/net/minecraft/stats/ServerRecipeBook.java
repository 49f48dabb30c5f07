// Stand-in for Minecraft's ServerRecipeBook: the recipes a player has unlocked.
package net.minecraft.stats;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeHolder;

/** Unlocked recipe ids of one player. */
public class ServerRecipeBook {
    private final Set<ResourceLocation> known = new LinkedHashSet<>();

    /** Unlocks recipes; returns how many were new. */
    public int addRecipes(Collection<RecipeHolder<?>> recipes, ServerPlayer player) {
        int added = 0;
        for (RecipeHolder<?> r : recipes) {
            if (known.add(r.id())) {
                added++;
            }
        }
        return added;
    }

    public boolean contains(ResourceLocation id) {
        return known.contains(id);
    }

    /** Sends the whole book to the player's client (nothing to send here). */
    public void sendInitialRecipeBook(ServerPlayer player) {
    }
}
