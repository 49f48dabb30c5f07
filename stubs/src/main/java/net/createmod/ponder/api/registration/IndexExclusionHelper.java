// Stand-in for Ponder's IndexExclusionHelper: items kept out of the Ponder index.
package net.createmod.ponder.api.registration;

import java.util.function.Predicate;

import net.minecraft.world.level.ItemLike;

/** Exclusions from the index. */
public interface IndexExclusionHelper {
    /** Leaves out every item the predicate matches. */
    IndexExclusionHelper exclude(Predicate<ItemLike> predicate);
}
