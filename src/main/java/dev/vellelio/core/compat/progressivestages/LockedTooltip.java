package dev.vellelio.core.compat.progressivestages;

import com.enviouse.progressivestages.client.ClientLockCache;
import com.enviouse.progressivestages.client.ClientStageCache;
import com.enviouse.progressivestages.common.api.StageId;
import com.enviouse.progressivestages.common.config.StageConfig;
import com.enviouse.progressivestages.common.lock.LockRegistry;
import com.enviouse.progressivestages.common.util.TextUtil;

import dev.vellelio.core.immersion.TooltipTrim;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Trims a locked item's tooltip down to its lock lines, whether the stage is missing for the item
 * itself or only for the recipe of that output. An unlocked item keeps everything, and a player with
 * creative bypass is left alone.
 */
public final class LockedTooltip {

	private LockedTooltip() {}

	/** Returns true when it trimmed. */
	public static boolean trim(ItemStack stack, List<Component> tooltip) {
		// Returns false without change for an empty tooltip or under creative bypass.
		if (tooltip.isEmpty() || ClientLockCache.isCreativeBypass()) return false;
		Item item = stack.getItem();
		ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
		Set<StageId> itemReq = ClientLockCache.getRequiredStagesForItem(id);
		// The client cache is read first. The local registry is used only when the cache reports
		// no stages.
		if (itemReq.isEmpty()) itemReq = LockRegistry.getInstance().getRequiredStages(item);
		Set<StageId> recipeReq = ClientLockCache.getRequiredStagesForRecipeByOutput(id);
		if (recipeReq.isEmpty()) recipeReq = LockRegistry.getInstance().getRequiredStagesForRecipeByOutput(item);
		Set<StageId> itemMissing = missing(itemReq);
		Set<StageId> recipeMissing = missing(recipeReq);
		if (itemMissing.isEmpty() && recipeMissing.isEmpty()) return false;
		// The item lock's stage if it has one, else the stage of the output's recipe.
		StageId stage = itemMissing.isEmpty() ? recipeMissing.iterator().next() : itemMissing.iterator().next();
		// These plain texts share the tooltip's indexes, so the kept indexes map straight back to
		// the original components.
		List<String> texts = new ArrayList<>(tooltip.size());
		for (Component c : tooltip) texts.add(plain(c));
		List<Integer> keep = TooltipTrim.lockedKeep(texts, lockedMessages(), descriptionLine(stage));
		List<Component> kept = new ArrayList<>(keep.size());
		for (int index : keep) kept.add(tooltip.get(index));
		// The caller's list is changed in place, so it must be mutable.
		tooltip.clear();
		tooltip.addAll(kept);
		return true;
	}

	private static Set<StageId> missing(Set<StageId> required) {
		Set<StageId> out = new LinkedHashSet<>();
		for (StageId stage : required) {
			if (!ClientStageCache.hasStage(stage)) out.add(stage);
		}
		return out;
	}

	/** The three lock messages, formatting codes stripped, matching how {@link #plain} reads each line. */
	private static Set<String> lockedMessages() {
		// Set.copyOf collapses equal messages, where Set.of would throw if two configured messages
		// read the same.
		return Set.copyOf(List.of(
				plain(StageConfig.getMsgTooltipItemLocked()),
				plain(StageConfig.getMsgTooltipRecipeLocked()),
				plain(StageConfig.getMsgTooltipItemAndRecipeLocked())));
	}

	/** The locking stage's description rendered as PS's description line, or null when it has none. */
	private static String descriptionLine(StageId stage) {
		String d = ClientStageCache.getDescription(stage);
		if (d == null || d.isEmpty()) return null;
		// The description replaces {description} in the configured template before stripping. For
		// example, "Needs: {description}" with "Iron" gives "Needs: Iron".
		return plain(StageConfig.getMsgTooltipStageDescription().replace("{description}", d));
	}

	/** Both sides of every comparison pass through here: colour codes parsed, then formatting stripped and trimmed. */
	private static String plain(String colorCoded) {
		return plain(TextUtil.parseColorCodes(colorCoded));
	}

	private static String plain(Component c) {
		String s = ChatFormatting.stripFormatting(c.getString());
		// A null from stripFormatting becomes "", so comparisons never see null.
		return s == null ? "" : s.trim();
	}
}
