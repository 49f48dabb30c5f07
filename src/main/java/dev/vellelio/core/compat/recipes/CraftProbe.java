/*
 * Builds a crafting grid from a recipe's own ingredients and asks the live recipe manager which
 * recipe matches it, without changing anything. probe resolves one id, taken from the live manager
 * or the master store, and turns it into a grid through craftingInput. sample keeps only ids that
 * craftingInput can build a grid for, so every id it returns can be passed back to probe.
 */
package dev.vellelio.core.compat.recipes;

import dev.vellelio.core.gate.RecipeGate;
import dev.vellelio.core.gate.RecipeMaster;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;

/**
 * Crafting dry run: reports whether a recipe is currently live and what {@code getRecipeFor} yields
 * for an input built from the recipe's own ingredients. The recipe is looked up in the live recipe
 * manager first, then in the RecipeGate master store, so a recipe that is not live can still be probed.
 * Nothing is mutated.
 */
public final class CraftProbe {
    private CraftProbe() {}

    /** {@code live} says whether the live recipe manager holds the recipe. */
    public record Result(ResourceLocation id, boolean live, Optional<RecipeHolder<CraftingRecipe>> found) {}

    /**
     * Returns empty when the id is in neither store, is not a crafting recipe, or yields no grid.
     * Otherwise found holds whatever the live manager matches, and for a recipe absent from it
     * that can only be some other live recipe.
     */
    public static Optional<Result> probe(MinecraftServer server, ResourceLocation id) {
        RecipeManager rm = server.getRecipeManager();
        RecipeHolder<?> holder = rm.byKey(id).orElse(null);
        // Taken before the master-store fallback below overwrites holder, so live reflects the
        // live manager alone.
        boolean live = holder != null;
        if (holder == null) {
            RecipeMaster master = RecipeGate.master(rm);
            if (master != null) {
                holder = master.entries().stream()
                        .map(RecipeMaster.Entry::holder)
                        .filter(h -> h.id().equals(id))
                        .findFirst()
                        .orElse(null);
            }
        }
        if (holder == null || !(holder.value() instanceof CraftingRecipe cr)) {
            return Optional.empty();
        }
        CraftingInput input = craftingInput(cr);
        if (input == null) {
            return Optional.empty();
        }
        // A null hint means the lookup starts with no previously matched recipe.
        return Optional.of(new Result(id, live, rm.getRecipeFor(RecipeType.CRAFTING, input, server.overworld(),
                (RecipeHolder<CraftingRecipe>) null)));
    }

    /** Up to {@code limit} ids spread evenly over the plain crafting recipes (vanilla classes only). */
    public static List<ResourceLocation> sample(MinecraftServer server, boolean live, int limit) {
        RecipeManager rm = server.getRecipeManager();
        List<RecipeHolder<?>> pool = new ArrayList<>();
        // Not live means master-store recipes whose ids the live manager lacks, so the two modes
        // never return the same id.
        if (live) {
            pool.addAll(rm.getAllRecipesFor(RecipeType.CRAFTING));
        } else {
            RecipeMaster master = RecipeGate.master(rm);
            if (master != null) {
                master.entries().stream()
                        .map(RecipeMaster.Entry::holder)
                        .filter(h -> rm.byKey(h.id()).isEmpty())
                        .forEach(pool::add);
            }
        }
        // Exact classes only; subclasses of ShapedRecipe/ShapelessRecipe are left out.
        List<ResourceLocation> ids = pool.stream()
                .filter(h -> h.value().getClass() == ShapedRecipe.class
                        || h.value().getClass() == ShapelessRecipe.class)
                .filter(h -> craftingInput((CraftingRecipe) h.value()) != null)
                .map(RecipeHolder::id)
                .sorted(Comparator.comparing(ResourceLocation::toString))
                .toList();
        // When there are no more ids than limit, all are returned; a limit of zero or less skips
        // the loop and yields an empty list.
        if (ids.size() <= limit) {
            return ids;
        }
        List<ResourceLocation> out = new ArrayList<>();
        for (int i = 0; i < limit; i++) {
            // Index i*size/limit spreads the picks evenly over the sorted ids, e.g. 10 ids and
            // limit 4 give indices 0, 2, 5 and 7; the long product keeps i*size from overflowing
            // an int.
            out.add(ids.get((int) ((long) i * ids.size() / limit)));
        }
        return out;
    }

    /**
     * Returns null when no grid can be built: a class other than ShapedRecipe or ShapelessRecipe,
     * a shapeless recipe with 0 or more than 9 ingredients, or a non-empty ingredient that lists
     * no items.
     */
    static CraftingInput craftingInput(CraftingRecipe recipe) {
        int width;
        int height;
        if (recipe instanceof ShapedRecipe shaped) {
            width = shaped.getWidth();
            height = shaped.getHeight();
        } else if (recipe instanceof ShapelessRecipe) {
            int n = recipe.getIngredients().size();
            if (n == 0 || n > 9) {
                return null;
            }
            // Fills rows of three, e.g. 5 ingredients give width 3 and height (5+2)/3 = 2, a 3x2
            // grid whose sixth slot is padded empty below.
            width = Math.min(n, 3);
            height = (n + 2) / 3;
        } else {
            return null;
        }
        List<ItemStack> items = new ArrayList<>();
        for (Ingredient i : recipe.getIngredients()) {
            if (i.isEmpty()) {
                // Empty ingredients keep their slot so a shaped recipe's layout stays aligned with
                // its width.
                items.add(ItemStack.EMPTY);
                continue;
            }
            ItemStack[] options = i.getItems();
            if (options.length == 0) {
                return null;
            }
            // The first listed item represents the ingredient, with a count of one per slot.
            items.add(options[0].copyWithCount(1));
        }
        // Pads with empty stacks up to width*height so CraftingInput.of receives a full grid.
        while (items.size() < width * height) {
            items.add(ItemStack.EMPTY);
        }
        return CraftingInput.of(width, height, items);
    }
}
