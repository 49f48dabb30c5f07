// Stand-in for GeckoLib's GeoAnimatable: something animated by GeckoLib.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

/** An animatable: its controllers and its instance cache. */
public interface GeoAnimatable {
    /** Adds the animation controllers. */
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    /** The cache holding this animatable's managers. */
    AnimatableInstanceCache getAnimatableInstanceCache();
}
