// Stand-in for GeckoLib's GeoEntity: an animated entity.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

/** An entity animated by GeckoLib. */
public interface GeoEntity extends GeoAnimatable {
    /** Starts a triggerable animation of a controller (GeckoLib syncs it to clients; here it runs in place). */
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(this instanceof Entity e ? e.getId() : 0L).tryTriggerAnimation(controllerName, animName);
    }
}
