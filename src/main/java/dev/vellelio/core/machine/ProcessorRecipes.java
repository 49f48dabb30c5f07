/*
 * Caches the level's ore-processing recipes as an immutable list sorted by id, and answers lookups
 * over that list: which recipe takes a given input stack, and whether any recipe uses a given
 * chemical, fluid or lubricant. The list is rebuilt only when the level hands back a different
 * recipe manager or CacheGeneration reports a new value. Every lookup goes through all(), so the
 * first lookup after either change triggers the rebuild. Callers can compare generation() values
 * to notice that a rebuild happened.
 */
package dev.vellelio.core.machine;

import dev.vellelio.core.age.CacheGeneration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

public final class ProcessorRecipes {

    private static RecipeManager cachedManager;
    /**
     * -1 marks that no list has been built yet.
     */
    private static int cachedGeneration = -1;
    private static List<RecipeHolder<OreProcessingRecipe>> cached = List.of();
    /**
     * Counts rebuilds of this cache. It is bumped each time all() builds a new list and is
     * separate from CacheGeneration's value.
     */
    private static int generation;

    private ProcessorRecipes() {
    }

    public static synchronized List<RecipeHolder<OreProcessingRecipe>> all(Level level) {
        RecipeManager rm = level.getRecipeManager();
        int gen = CacheGeneration.get();
        if (rm == cachedManager && gen == cachedGeneration) {
            return cached;
        }

        List<RecipeHolder<OreProcessingRecipe>> list =
                new ArrayList<>(rm.getAllRecipesFor(MachineRegistry.ORE_PROCESSING_TYPE.get()));
        // Sorting by the id string fixes the iteration order across reloads, and so fixes which
        // recipe forInput returns when several match.
        list.sort(Comparator.comparing(h -> h.id().toString()));
        cached = List.copyOf(list);
        cachedManager = rm;
        cachedGeneration = gen;
        // Incremented only on a rebuild, never on a cache hit.
        generation++;
        return cached;
    }

    /**
     * Calls all() first so that a pending rebuild is counted before the counter is read.
     */
    public static synchronized int generation(Level level) {
        all(level); return generation;
    }

    /**
     * Returns the first recipe, in id order, whose takes() accepts the stack. An empty stack never
     * matches and skips the recipe lookup entirely.
     */
    public static Optional<RecipeHolder<OreProcessingRecipe>> forInput(Level level, ItemStack stack) {
        if (stack.isEmpty()) return Optional.empty();
        for (RecipeHolder<OreProcessingRecipe> h : all(level)) {
            if (h.value().takes(stack)) return Optional.of(h);
        }
        return Optional.empty();
    }

    public static boolean chemicalUsed(Level level, ResourceLocation id) {
        for (RecipeHolder<OreProcessingRecipe> h : all(level)) {
            if (h.value().chemical().id().equals(id)) return true;
        }
        return false;
    }

    public static boolean fluidUsed(Level level, FluidStack fluid) {
        for (RecipeHolder<OreProcessingRecipe> h : all(level)) {
            if (h.value().takesFluid(fluid)) return true;
        }
        return false;
    }

    public static boolean lubricantUsed(Level level, FluidStack fluid) {
        for (RecipeHolder<OreProcessingRecipe> h : all(level)) {
            if (h.value().takesLubricant(fluid)) return true;
        }
        return false;
    }
}
