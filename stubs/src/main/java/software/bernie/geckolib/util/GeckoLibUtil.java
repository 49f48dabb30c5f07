// Stand-in for GeckoLib's GeckoLibUtil.
package software.bernie.geckolib.util;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;

/** GeckoLib helpers. */
public final class GeckoLibUtil {
    private GeckoLibUtil() {
    }

    /** A new instance cache for the animatable. */
    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        // Unlike GeckoLib, which picks a singleton or per-instance cache by the animatable's kind,
        // this always returns the plain cache.
        return new AnimatableInstanceCache(animatable);
    }
}
