// Stand-in for Immersive Engineering's CachedRecipeList: recipe lists cached per type.
package blusunrize.immersiveengineering.api.crafting.cache;

import net.neoforged.neoforge.event.TagsUpdatedEvent;

/** IE's recipe caches; the stand-in keeps none. */
public final class CachedRecipeList {
    private CachedRecipeList() {
    }

    /** Drops the cached lists when tags change. */
    public static void onTagsUpdated(TagsUpdatedEvent event) {
    }
}
