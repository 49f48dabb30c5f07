package dev.vellelio.core.compat.progressivestages;

import com.enviouse.progressivestages.common.config.StageConfig;
import com.enviouse.progressivestages.common.lock.LockRegistry;
import com.enviouse.progressivestages.server.enforcement.IngredientGateHelper;
import com.enviouse.progressivestages.server.enforcement.RecipeEnforcer;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * The craft half of stage enforcement: checks the recipe's own lock, the output item's recipe lock,
 * the hidden-output lock and the ingredient locks.
 */
public final class CraftLocks {

	private CraftLocks() {}

	/**
	 * @param parts the ingredient stacks of the craft, checked against the ingredient locks.
	 */
	public static boolean allowed(ServerPlayer player, RecipeHolder<?> recipe, ItemStack result, List<ItemStack> parts) {
		// With craft blocking off, nothing is checked, not even the recipe's own lock.
		if (!StageConfig.isBlockCrafting()) return true;
		// The recipe's own lock is checked before the creative bypass, so it still holds creative
		// players.
		if (!RecipeEnforcer.canCraftRecipe(player, recipe)) return false;

		// The bypass skips only the output and ingredient checks that follow.
		if (StageConfig.isAllowCreativeBypass() && player.isCreative()) return true;
		// An empty result skips both output checks, but the ingredient lock still applies.
		if (!result.isEmpty() && RecipeEnforcer.isOutputItemRecipeLocked(player, result.getItem())) return false;

		// Hide-output: the output item itself is blocked for the player.
		if (!result.isEmpty() && StageConfig.isHideLockRecipeOutput()
				&& LockRegistry.getInstance().isItemBlockedFor(player, result.getItem())) return false;

		// The ingredient lock.
		return IngredientGateHelper.checkStacks(player, parts).isEmpty();
	}
}
