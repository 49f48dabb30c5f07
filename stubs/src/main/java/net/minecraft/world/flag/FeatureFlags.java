// Stand-in for Minecraft's FeatureFlags: the default feature set.
package net.minecraft.world.flag;

/** Feature flag sets. */
public final class FeatureFlags {
    /** The features every world has. */
    public static final FeatureFlagSet DEFAULT_FLAGS = FeatureFlagSet.EMPTY;

    private FeatureFlags() {
    }
}
