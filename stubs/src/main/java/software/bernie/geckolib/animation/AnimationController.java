// Stand-in for GeckoLib's AnimationController: picks an animation each frame, or plays a triggered one.
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** A named controller; its handler chooses the animation. */
public class AnimationController<T extends GeoAnimatable> {
    /** Chooses what plays. */
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerable = new LinkedHashMap<>();
    @Nullable
    private RawAnimation current;
    @Nullable
    private RawAnimation triggered;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    public int getTransitionLength() {
        return transitionLength;
    }

    /** Registers an animation that {@link #tryTriggerAnimation} can start by name. */
    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerable.put(name, animation);
        return this;
    }

    /** Starts a triggerable animation; false when none has that name. */
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation anim = triggerable.get(animName);
        if (anim == null) return false;
        triggered = anim;
        current = anim;
        return true;
    }

    public void setAnimation(RawAnimation animation) {
        this.current = animation;
    }

    /** The animation playing, or null. */
    @Nullable
    public RawAnimation getCurrentRawAnimation() {
        return current;
    }

    /** Runs the handler for a frame (a triggered animation plays instead until stopped). */
    public PlayState process(float partialTick) {
        if (triggered != null) return PlayState.CONTINUE;
        AnimationState<T> state = new AnimationState<>(animatable, partialTick);
        state.withController(this);
        PlayState result = handler.handle(state);
        if (result == PlayState.STOP) current = null;
        return result;
    }

    /** Ends a triggered animation. */
    public void stopTriggeredAnimation() {
        triggered = null;
    }
}
