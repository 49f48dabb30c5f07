/*
 * Adds the starforge to EMI as its own category, using the star anvil as the icon. The star anvil
 * and lens mount are registered as workstations. Every starforge recipe in the recipe manager
 * becomes a `Forging` page. Each page fills EMI's input and output lists for lookup, then draws
 * its own layout: a 2x2 ingredient grid, an optional fluid slot, an arrow and a large result slot.
 * Below these are a strip of nine lens squares marking the recipe's chord, the chord name, the
 * forging time in seconds and a fixed night line.
 */
package dev.vellelio.core.compat.emi;

import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;
import dev.vellelio.core.crown.Chord;
import dev.vellelio.core.crown.CrownRegistry;
import dev.vellelio.core.crown.CrownText;
import dev.vellelio.core.crown.StarforgeRecipe;
import dev.vellelio.core.net.ShrineSyncPayload;

import java.util.Arrays;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/** EMI category for the starforge: one page per {@link StarforgeRecipe}. */
final class CrownEmi {

    static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("vellelio", "starforge");

    private CrownEmi() {}

    static void register(EmiRegistry registry) {
        EmiRecipeCategory cat = new EmiRecipeCategory(ID,
                EmiStack.of(CrownRegistry.STAR_ANVIL_ITEM.get())) {
            @Override
            public net.minecraft.network.chat.Component getName() {
                return net.minecraft.network.chat.Component.translatable("emi.category.vellelio.starforge");
            }
        };
        registry.addCategory(cat);
        registry.addWorkstation(cat, EmiStack.of(CrownRegistry.STAR_ANVIL_ITEM.get()));
        registry.addWorkstation(cat, EmiStack.of(CrownRegistry.LENS_MOUNT_ITEM.get()));

        for (RecipeHolder<StarforgeRecipe> h : registry.getRecipeManager()
                .getAllRecipesFor(CrownRegistry.STARFORGE_TYPE.get())) {
            registry.addRecipe(new Forging(cat, h));
        }
    }

    /**
     * Turns a sized fluid ingredient into one EMI ingredient. Each matching fluid becomes a stack
     * with its own amount, while the combined ingredient carries the ingredient's required amount.
     */
    private static EmiIngredient fluid(SizedFluidIngredient f) {
        java.util.List<EmiStack> stacks = Arrays.stream(f.getFluids())
                .map(s -> EmiStack.of(s.getFluid(), s.getAmount())).toList();
        return EmiIngredient.of(stacks, f.amount());
    }

    private static final class Forging extends BasicEmiRecipe {
        /**
         * Page size in pixels. The lowest text sits at y 63, so it fits within the 73 pixel
         * height.
         */
        private static final int W = 150;
        private static final int H = 73;
        private final StarforgeRecipe recipe;

        Forging(EmiRecipeCategory cat, RecipeHolder<StarforgeRecipe> h) {
            super(cat, h.id(), W, H);
            this.recipe = h.value();
            // These lists drive EMI's search and lookup, apart from the widgets drawn in
            // `addWidgets`. They hold the ingredients in recipe order, then the fluid if present,
            // and a single output.
            recipe.ingredients().forEach(i -> inputs.add(EmiIngredient.of(i.ingredient(), i.count())));
            recipe.fluid().ifPresent(f -> inputs.add(fluid(f)));
            outputs.add(EmiStack.of(recipe.result()));
        }

        @Override
        public void addWidgets(WidgetHolder widgets) {
            int n = recipe.ingredients().size();
            // Only the first four ingredients get a slot, and fewer than four leave empty slots.
            // Slot i sits at x=(i%2)·18 and y=(i/2)·18, so slot 3 is at (18,18).
            for (int i = 0; i < 4; i++) { // 2x2 grid
                widgets.addSlot(i < n ? EmiIngredient.of(recipe.ingredients().get(i).ingredient(),
                        recipe.ingredients().get(i).count()) : EmiStack.EMPTY, (i % 2) * 18, (i / 2) * 18);
            }
            recipe.fluid().ifPresent(f -> widgets.addSlot(fluid(f), 40, 9));
            widgets.addTexture(dev.emi.emi.api.render.EmiTexture.EMPTY_ARROW, 64, 10);
            widgets.addSlot(EmiStack.of(recipe.result()), 96, 5).large(true).recipeContext(this);

            // The chord: all nine lenses in their tier colours, filled when part of the chord.
            int mask = recipe.chordMask();
            // A 72×8 strip at (0,40) split into nine 8-pixel cells, one per lens, with cell x =
            // lens·8.
            widgets.addDrawable(0, 40, 72, 8, (g, mx, my, delta) -> {
                for (int lens = 0; lens < 9; lens++) {
                    // The tier colour is forced opaque. A lens with no client colour is drawn
                    // white.
                    int rgb = 0xFF000000 | ShrineSyncPayload.clientTierColor(lens).orElse(0xFFFFFF);
                    int x = lens * 8;
                    // Bit `lens` of the mask marks membership. A mask of 0b101 fills lenses 0 and
                    // 2 and outlines the other seven.
                    if ((mask & (1 << lens)) != 0) {
                        g.fill(x + 1, 1, x + 7, 7, rgb);
                    } else { // hollow square
                        // Four one-pixel edges that outline the same 6×6 square the filled case
                        // paints.
                        g.fill(x + 1, 1, x + 7, 2, rgb);
                        g.fill(x + 1, 6, x + 7, 7, rgb);
                        g.fill(x + 1, 2, x + 2, 6, rgb);
                        g.fill(x + 6, 2, x + 7, 6, rgb);
                    }
                }
            });
            java.util.List<net.minecraft.network.chat.Component> lensNames = Chord.lenses(mask).stream()
                    .map(l -> (net.minecraft.network.chat.Component) CrownText.lensName(l)).toList();
            // The tooltip covers the same strip and lists only the lenses in the chord.
            widgets.addTooltipText(lensNames, 0, 40, 72, 8);

            widgets.addText(CrownText.chordName(recipe.chord().toString()), 76, 40, 0xFF404040, false);
            // Converts ticks to seconds at 20 per second and drops a trailing ".0". A time of 30
            // shows "1.5", and 40 shows "2".
            String seconds = String.format(java.util.Locale.ROOT, "%.1f", recipe.time() / 20F).replace(".0", "");
            widgets.addText(net.minecraft.network.chat.Component.translatable("vellelio.emi.crown.time", seconds),
                    0, 52, 0xFF404040, false);
            widgets.addText(net.minecraft.network.chat.Component.translatable("vellelio.emi.crown.night"),
                    0, 63, 0xFF404090, false);
        }
    }
}
