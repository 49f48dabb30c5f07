package dev.vellelio.core.compat.emi;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiInitRegistry;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiStack;
import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.client.immersion.ClientAgeView;
import dev.vellelio.core.immersion.EmiAgeView;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.fml.ModList;

/**
 * vellelio EMI integration.
 * <p>
 * Stacks and recipes that the player's current age view locks are hidden from
 * EMI; the rest stays visible. Items are checked by item and by their component
 * changes (guide-book ids, enchantments, potions), fluids by fluid, and any other
 * stack by the namespace of its id.
 * </p>
 */
@EmiEntrypoint
public final class VellelioEmiPlugin implements EmiPlugin {
	private static final ResourceLocation PATCHOULI_BOOK = ResourceLocation.fromNamespaceAndPath("patchouli", "book");
	private static final ResourceLocation MODONOMICON_BOOK = ResourceLocation.fromNamespaceAndPath("modonomicon", "book_id");

	/** The age view the EMI content was gated under. */
	private static volatile EmiAgeView view = EmiAgeView.OPEN;
	private static DataComponentType<?> patchouliBook;
	private static DataComponentType<?> modonomiconBook;

	/** The view the EMI UI is gated under this session. */
	public static EmiAgeView view() {
		return view;
	}

	@Override
	public void initialize(EmiInitRegistry registry) {
		// The view is taken once so the stack filter and the later recipe filter use the same
		// snapshot.
		EmiAgeView v = ClientAgeView.current();
		view = v;
		// These component types exist only when their mods register them; a null lookup makes the
		// book check skip that type.
		patchouliBook = BuiltInRegistries.DATA_COMPONENT_TYPE.get(PATCHOULI_BOOK);
		modonomiconBook = BuiltInRegistries.DATA_COMPONENT_TYPE.get(MODONOMICON_BOOK);
		registry.disableStacks(s -> locked(v, s));
		EmiAudit.reloadStarted();
		VellelioCore.LOGGER.info("EMI gate: {}", v.summary());
	}

	@Override
	public void register(EmiRegistry registry) {
		// Uses the view stored by initialize, not a fresh one, so stacks and recipes are gated
		// alike.
		EmiAgeView v = view;
		CrownEmi.register(registry);
		ProcessorEmi.register(registry);
		// Runs after the Crown and processor categories are registered.
		registry.removeRecipes(r -> recipeLocked(v, r));
		// EvolvedMekanismEmi links against Mekanism API types, so it is only touched when both
		// mods are loaded.
		if (ModList.get().isLoaded("evolvedmekanism") && ModList.get().isLoaded("mekanism")) {
			EvolvedMekanismEmi.register(registry);
		}
	}

	/** A recipe is hidden when the view locks its EMI category or its id. */
	static boolean recipeLocked(EmiAgeView v, EmiRecipe r) {
		// A recipe with no category is never hidden; a null id is passed on as null.
		if (r.getCategory() == null) return false;
		ResourceLocation id = r.getId();
		return v.recipeLocked(r.getCategory().getId().toString(), id == null ? null : id.toString());
	}

	/**
	 * Whether the view hides a stack: items by their item or their component
	 * changes, fluids by their fluid, anything else by its id's namespace.
	 */
	public static boolean locked(EmiAgeView v, EmiStack s) {
		// Null and empty stacks are never locked.
		if (s == null || s.isEmpty()) return false;
		Object key = s.getKey();
		if (key instanceof Item item) {
			// Guide books, enchanted items and potions are locked by what their components name.
			return v.itemLocked(item) || componentsLocked(v, s.getComponentChanges());
		}
		if (key instanceof Fluid fluid) return v.fluidLocked(fluid);
		ResourceLocation id = s.getId();
		// A non-item, non-fluid stack with no id is never locked.
		return id != null && v.namespaceLocked(id.getNamespace());
	}

	private static boolean componentsLocked(EmiAgeView v, DataComponentPatch patch) {
		// Items without component changes are judged by their item alone.
		if (patch == null || patch.isEmpty()) return false;
		if (idComponentLocked(v, patch, patchouliBook)) return true;
		if (idComponentLocked(v, patch, modonomiconBook)) return true;
		// Stored enchantments cover enchanted books, the plain component covers enchanted gear.
		if (enchantmentsLocked(v, patch.get(DataComponents.STORED_ENCHANTMENTS))) return true;
		if (enchantmentsLocked(v, patch.get(DataComponents.ENCHANTMENTS))) return true;
		var potion = patch.get(DataComponents.POTION_CONTENTS);
		// A patch entry is null when untouched and an empty Optional when the component is
		// removed; only a set value is checked.
		if (potion != null && potion.isPresent()) {
			PotionContents pc = potion.get();
			if (pc.potion().isPresent() && holderLocked(v, pc.potion().get())) return true;
			for (MobEffectInstance e : pc.customEffects())
				if (holderLocked(v, e.getEffect())) return true;
		}
		return false;
	}

	private static boolean idComponentLocked(EmiAgeView v, DataComponentPatch patch, DataComponentType<?> type) {
		if (type == null) return false;
		var value = patch.get(type);
		// Only a ResourceLocation value is judged; any other value type never locks.
		return value != null && value.isPresent()
				&& value.get() instanceof ResourceLocation rl && v.namespaceLocked(rl.getNamespace());
	}

	private static boolean enchantmentsLocked(EmiAgeView v, Optional<? extends ItemEnchantments> ench) {
		if (ench == null || ench.isEmpty()) return false;
		for (Holder<Enchantment> holder : ench.get().keySet())
			if (holderLocked(v, holder)) return true;
		return false;
	}

	private static boolean holderLocked(EmiAgeView v, Holder<?> holder) {
		// A holder without a registry key never locks.
		return holder.unwrapKey()
				.map(k -> v.namespaceLocked(k.location().getNamespace()))
				.orElse(false);
	}
}
