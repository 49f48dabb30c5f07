// Stand-in for GeckoLib's AnimatableManager: the controllers of one animatable instance.
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** Controllers by name, registered by the animatable when the manager is made. */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(c -> controllers.put(c.getName(), (AnimationController<T>) c)));
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return controllers;
    }

    /** Triggers an animation on one controller; false when that controller or animation is unknown. */
    public boolean tryTriggerAnimation(String controllerName, String animName) {
        AnimationController<T> c = controllers.get(controllerName);
        return c != null && c.tryTriggerAnimation(animName);
    }

    /** Where controllers are added. */
    public static final class ControllerRegistrar {
        private final Consumer<AnimationController<?>> sink;

        ControllerRegistrar(Consumer<AnimationController<?>> sink) {
            this.sink = sink;
        }

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            for (AnimationController<?> c : controllers) sink.accept(c);
            return this;
        }
    }
}
