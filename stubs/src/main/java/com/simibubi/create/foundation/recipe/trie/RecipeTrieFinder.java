// Stand-in for Create's RecipeTrieFinder: cached recipe tries.
package com.simibubi.create.foundation.recipe.trie;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/** Create's recipe trie cache; the stand-in keeps none, so a reload has nothing to drop. */
public final class RecipeTrieFinder {
    /** Drops the cached tries. */
    public static final ResourceManagerReloadListener LISTENER = resourceManager -> {
    };

    private RecipeTrieFinder() {
    }
}
