// Stand-in for Ponder's PonderPlugin: a mod's Ponder content.
package net.createmod.ponder.api.registration;

import net.minecraft.resources.ResourceLocation;

/** Registers scenes and index exclusions. */
public interface PonderPlugin {
    String getModId();

    default void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
    }

    default void indexExclusions(IndexExclusionHelper helper) {
    }
}
