// Stand-in for Minecraft's FeatureFlagSet: the experimental features a thing needs (none here).
package net.minecraft.world.flag;

/** A set of feature flags. */
public final class FeatureFlagSet {
    /**
     * This stub holds no flags, so the default set is empty here; Minecraft's default set holds
     * the vanilla flag.
     */
    static final FeatureFlagSet EMPTY = new FeatureFlagSet();

    private FeatureFlagSet() {
    }
}
