/*
 * Builds EMI recipe entries for two recipe kinds found in the recipe manager, chosen by the
 * registry key of each recipe's serializer. register walks every recipe and turns each match into
 * a MekanismRecipe. Chemixing recipes are read through reflective getters; APT recipes go through
 * the typed Mekanism recipe interface. Only after the loop are categories, workstations and
 * recipes handed to EMI, so nothing is added when no recipe could be read. The helpers below turn
 * item and chemical representations into EMI stacks for the row layout drawn by MekanismRecipe.
 */
package dev.vellelio.core.compat.emi;

import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.SlotWidget;
import dev.emi.emi.api.widget.WidgetHolder;
import dev.vellelio.core.VellelioCore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import mekanism.api.recipes.ItemStackChemicalToItemStackRecipe;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import mekanism.client.recipe_viewer.emi.ChemicalEmiStack;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ItemLike;

/**
 * EMI categories for the two Evolved Mekanism recipe families that otherwise
 * only have JEI categories:
 * <ul>
 *   <li><b>Chemixing</b>: main item + extra item + gas → item output, read
 *       reflectively from the recipe.</li>
 *   <li><b>APT</b>: item + chemical → item output, via the shared chemical
 *       item→item recipe type.</li>
 * </ul>
 * Only registered by the plugin when both mods are loaded; a recipe that fails
 * to read is logged and skipped.
 */
final class EvolvedMekanismEmi {
	/**
	 * The namespace for the serializer keys, the category ids, the icons and the workstation items
	 * alike.
	 */
	static final String MOD_ID = "evolvedmekanism";
	private static final ResourceLocation CHEMIXING =
			ResourceLocation.fromNamespaceAndPath(MOD_ID, "chemixing");
	private static final ResourceLocation APT =
			ResourceLocation.fromNamespaceAndPath(MOD_ID, "apt");

	private EvolvedMekanismEmi() {
	}

	static void register(EmiRegistry registry) {
		EmiRecipeCategory chemixing = category("vellelio_chemixing", "chemixer",
				Component.translatable("block.evolvedmekanism.chemixer"));
		EmiRecipeCategory apt = category("vellelio_apt", "apt_casing",
				Component.translatable("apt.evolvedmekanism.apt"));
		List<BasicEmiRecipe> recipes = new ArrayList<>();
		for (RecipeHolder<?> h : registry.getRecipeManager().getRecipes()) {
			ResourceLocation serializer = BuiltInRegistries.RECIPE_SERIALIZER
					.getKey(h.value().getSerializer());
			// Each recipe gets its own try, so a missing getter, a bad cast or a linkage error
			// drops only that recipe, with a warning, and the loop goes on.
			try {
				// A recipe with the APT serializer that is not an
				// ItemStackChemicalToItemStackRecipe matches neither branch and is skipped without
				// a log line; only APT passes the recipe's per-tick flag, while Chemixing always
				// passes false.
				if (CHEMIXING.equals(serializer))
					recipes.add(chemixer(chemixing, h.id(), h.value()));
				else if (APT.equals(serializer) && h.value() instanceof ItemStackChemicalToItemStackRecipe r)
					recipes.add(new MekanismRecipe(apt, h.id(),
							List.of(items(r.getItemInput()), chemicals(r.getChemicalInput())),
							outputs(r.getOutputDefinition()), r.perTickUsage()));
			} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
				VellelioCore.LOGGER.warn("EMI: Evolved Mekanism recipe {} not shown: {}", h.id(), e.toString());
			}
		}
		// Both categories are added together once any recipe was read, even if every recipe
		// belongs to just one of them.
		if (recipes.isEmpty()) return;
		registry.addCategory(chemixing);
		registry.addCategory(apt);
		registry.addWorkstation(chemixing, stack("chemixer"));
		for (String part : List.of("apt_casing", "apt_port", "supercharging_element"))
			registry.addWorkstation(apt, stack(part));
		recipes.forEach(registry::addRecipe);
		VellelioCore.LOGGER.info("EMI: {} Evolved Mekanism Chemixer and APT recipes added (JEI-only categories)",
				recipes.size());
	}

	/**
	 * Inputs are listed as main, extra, then gas, so the chemical comes last, as it does for APT;
	 * the per-tick tooltip in addWidgets relies on that order. A missing method or a wrong return
	 * type throws here and is caught in register.
	 */
	private static BasicEmiRecipe chemixer(EmiRecipeCategory cat, ResourceLocation id, Recipe<?> r)
			throws ReflectiveOperationException {
		ItemStackIngredient main = (ItemStackIngredient) getter(r, "getInputMain").invoke(r);
		ItemStackIngredient extra = (ItemStackIngredient) getter(r, "getInputExtra").invoke(r);
		ChemicalStackIngredient gas =
				(ChemicalStackIngredient) getter(r, "getInputGas").invoke(r);
		// The list's elements are not checked by this cast; a non-ItemStack element fails later
		// inside outputs with a ClassCastException, which register also catches.
		List<ItemStack> out = (List<ItemStack>) getter(r, "getOutputDefinition").invoke(r);
		return new MekanismRecipe(cat, id,
				List.of(items(main), items(extra), chemicals(gas)), outputs(out), false);
	}

	/**
	 * getMethod looks only at public methods, inherited ones included, on the recipe's runtime
	 * class.
	 */
	private static Method getter(Object o, String name) throws NoSuchMethodException {
		return o.getClass().getMethod(name);
	}

	private static EmiRecipeCategory category(String path, String icon, Component name) {
		return new EmiRecipeCategory(ResourceLocation.fromNamespaceAndPath(MOD_ID, path), stack(icon)) {
			@Override
			public Component getName() {
				return name;
			}
		};
	}

	@SuppressWarnings("deprecation")
	private static EmiStack stack(String path) {
		var item = (ItemLike) BuiltInRegistries.ITEM.get(
				ResourceLocation.fromNamespaceAndPath(MOD_ID, path));
		return EmiStack.of(item);
	}

	private static EmiIngredient items(ItemStackIngredient in) {
		// Each representation stack becomes one member of the ingredient, so a slot with several
		// accepted items shows them as alternatives.
		return EmiIngredient.of(in.getRepresentations().stream().map(EmiStack::of).toList());
	}

	private static EmiIngredient chemicals(ChemicalStackIngredient in) {
		return EmiIngredient.of(in.getRepresentations().stream().map(ChemicalEmiStack::new).toList());
	}

	private static List<EmiStack> outputs(List<ItemStack> out) {
		return out.stream().map(EmiStack::of).toList();
	}

	private static final class MekanismRecipe extends BasicEmiRecipe {
		private final boolean perTick;

		MekanismRecipe(EmiRecipeCategory cat, ResourceLocation id, List<EmiIngredient> in,
					   List<EmiStack> out, boolean perTick) {
			// Each input takes a 20 px column, and 60 px covers the arrow and the large output
			// slot; with 3 inputs the slots end at x = 60, the arrow sits at 64, and the output at
			// 94 spans 26 px to 120 = 3 * 20 + 60.
			super(cat, id, in.size() * 20 + 60, 26);
			this.inputs.addAll(in);
			this.outputs.addAll(out);
			this.perTick = perTick;
		}

		@Override
		public void addWidgets(WidgetHolder widgets) {
			int x = 0;
			// After the loop x equals inputs.size() * 20, the left edge for the arrow and output.
			for (int i = 0; i < inputs.size(); i++, x += 20) {
				SlotWidget slot = widgets.addSlot(inputs.get(i), x, 4);
				// the chemical is the last input; per-tick recipes consume it continuously
				if (perTick && i == inputs.size() - 1)
					slot.appendTooltip(Component.literal("Used per tick while it works"));
			}
			widgets.addTexture(EmiTexture.EMPTY_ARROW, x + 4, 5);
			// Only the first output is drawn; with an empty output list the slot shows an empty
			// stack instead of failing.
			widgets.addSlot(outputs.isEmpty() ? EmiStack.EMPTY : outputs.get(0), x + 34, 0)
					.large(true).recipeContext(this);
		}
	}
}
