// Stand-in for ProgressiveStages' RecipeEnforcer: recipe and recipe-output locks for a player.
package com.enviouse.progressivestages.server.enforcement;

import com.enviouse.progressivestages.common.lock.LockRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeHolder;

/** Craft checks by recipe id and by output item. */
public final class RecipeEnforcer {
    private RecipeEnforcer() {
    }

    /** False when the recipe is locked for the player. */
    public static boolean canCraftRecipe(ServerPlayer player, RecipeHolder<?> recipe) {
        return !LockRegistry.missingAny(player, LockRegistry.getInstance().getRequiredStagesForRecipe(recipe.id()));
    }

    /** True when recipes of this output are locked for the player. */
    public static boolean isOutputItemRecipeLocked(ServerPlayer player, Item item) {
        return LockRegistry.missingAny(player, LockRegistry.getInstance().getRequiredStagesForRecipeByOutput(item));
    }
}
