// Stand-in for Minecraft's FeatureConfiguration.
package net.minecraft.world.level.levelgen.feature.configurations;

/** A feature's settings. */
public interface FeatureConfiguration {
}
