// Stand-in for Minecraft's Feature: a kind of world-generation feature.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** A kind of feature (trees, ores...). */
public abstract class Feature<FC extends FeatureConfiguration> {
    /** Places the feature; whether anything was placed. */
    public abstract boolean place(FeaturePlaceContext<FC> context);
}
