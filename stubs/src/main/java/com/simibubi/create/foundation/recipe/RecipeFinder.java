// Stand-in for Create's RecipeFinder: cached recipe searches.
package com.simibubi.create.foundation.recipe;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/** Create's recipe search cache; the stand-in keeps none, so a reload has nothing to drop. */
public final class RecipeFinder {
    /** Drops the cached searches. */
    public static final ResourceManagerReloadListener LISTENER = resourceManager -> {
    };

    private RecipeFinder() {
    }
}
