package dev.vellelio.core.gate;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.crafting.Recipe;

/**
 * Produces the fingerprints of one recipe's outputs, with the registries at hand.
 */
public interface OutputExtractor {

    /**
     * Adds the fingerprints of this recipe's outputs to the sink, when this extractor understands
     * the recipe.
     *
     * @param registries the server's registry access
     * @return {@code true} when this extractor understood the recipe
     */
    boolean extract(Recipe<?> recipe, OutputSink sink, HolderLookup.Provider registries) throws Exception;

    /** Names this extractor. */
    String name();
}
