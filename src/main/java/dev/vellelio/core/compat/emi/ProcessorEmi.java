/*
 * Adds one EMI category for the ore processor, using the machine's item as both its icon and its
 * workstation, then one Processing entry per recipe of the ore processing type. Each entry lists
 * its item and fluid inputs, any lubricant as a catalyst, and the result, so EMI can index them.
 * addWidgets draws the same slots again and adds text for the chemical, the time and energy cost,
 * and the lubricant speed. Energy and lubricant speed come from ServerConfig when the widgets are
 * built, not when the recipe is registered.
 */
package dev.vellelio.core.compat.emi;

import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.machine.MachineRegistry;
import dev.vellelio.core.machine.MachineText;
import dev.vellelio.core.machine.OreProcessingRecipe;
import dev.vellelio.core.machine.ProcessorRules;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * EMI category for the native Ore Processor's recipes, read from the
 * {@code vellelio:ore_processing} recipe type.
 */
final class ProcessorEmi {
	static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("vellelio", "ore_processing");

	private ProcessorEmi() {
	}

	static void register(EmiRegistry registry) {
		EmiRecipeCategory cat = new EmiRecipeCategory(ID, EmiStack.of(MachineRegistry.ORE_PROCESSOR_ITEM.get())) {
			@Override
			public Component getName() {
				return Component.translatable("emi.category.vellelio.ore_processing");
			}
		};
		registry.addCategory(cat);
		registry.addWorkstation(cat, EmiStack.of(MachineRegistry.ORE_PROCESSOR_ITEM.get()));
		// The category is added even when no recipe of this type exists.
		for (RecipeHolder<OreProcessingRecipe> h : registry.getRecipeManager()
				.getAllRecipesFor(MachineRegistry.ORE_PROCESSING_TYPE.get()))
			registry.addRecipe(new Processing(cat, h));
	}

	private static EmiIngredient fluid(SizedFluidIngredient f) {
		// one member per accepted fluid, at the required amount
		List<EmiStack> stacks = Arrays.stream(f.getFluids())
				.map(s -> EmiStack.of(s.getFluid(), s.getAmount())).toList();
		// Passing f.amount() gives the ingredient the required amount, matching the per-fluid
		// stacks built above.
		return EmiIngredient.of(stacks, f.amount());
	}

	private static final class Processing extends BasicEmiRecipe {
		private static final int W = 140;
		/**
		 * Tall enough for the slot row plus the three text rows at y = 22, 34 and 46.
		 */
		private static final int H = 58;
		private final OreProcessingRecipe recipe;

		Processing(EmiRecipeCategory cat, RecipeHolder<OreProcessingRecipe> h) {
			super(cat, h.id(), W, H);
			this.recipe = h.value();
			inputs.add(EmiIngredient.of(recipe.input().ingredient(), recipe.input().count()));
			inputs.add(fluid(recipe.fluid()));
			// The lubricant is kept as a catalyst and is not added to inputs; recipes without one
			// add nothing.
			recipe.lubricant().ifPresent(l -> catalysts.add(fluid(l)));
			outputs.add(EmiStack.of(recipe.result()));
		}

		@Override
		public void addWidgets(WidgetHolder widgets) {
			widgets.addSlot(EmiIngredient.of(recipe.input().ingredient(), recipe.input().count()), 0, 0);
			widgets.addSlot(fluid(recipe.fluid()), 20, 0);
			// The lubricant slot sits at x = 40, and the arrow and result keep fixed positions, so
			// a recipe without lubricant leaves a gap.
			recipe.lubricant().ifPresent(l -> widgets.addSlot(fluid(l), 40, 0).catalyst(true));
			widgets.addTexture(EmiTexture.EMPTY_ARROW, 64, 1);
			widgets.addSlot(EmiStack.of(recipe.result()), 96, 0).recipeContext(this);
			int grey = 0xFF404040;
			widgets.addText(Component.translatable("vellelio.emi.processor.chemical",
					MachineText.n(recipe.chemical().amount()), MachineText.chemicalName(recipe.chemical().id())),
					0, 22, grey, false);
			// Per-tick energy times the recipe's tick count gives the total for one run; if
			// energyPerTick returned 40 for a 200-tick recipe, the cost shown is 8000.
			long fe = ProcessorRules.energyPerTick(ServerConfig.processorFePerTick(), 1.0)
					* recipe.time();
			// Ticks divided by 20 give seconds with one decimal, and a trailing .0 is dropped: 200
			// ticks show "10", 30 ticks show "1.5".
			widgets.addText(Component.translatable("vellelio.emi.processor.cost",
					String.format(Locale.ROOT, "%.1f", recipe.time() / 20.0F).replace(".0", ""),
					MachineText.n(fe)), 0, 34, grey, false);
			// This line is drawn in its own colour and only for recipes that have a lubricant.
			if (recipe.lubricant().isPresent())
				widgets.addText(Component.translatable("vellelio.emi.processor.lubricant",
						String.format(Locale.ROOT, "%.1f", ServerConfig.processorLubricantSpeed())
								.replace(".0", "")), 0, 46, 0xFF404090, false);
		}
	}
}
