// Stand-in for GeckoLib's PlayState: whether a controller keeps playing.
package software.bernie.geckolib.animation;

/** Continue or stop. */
public enum PlayState {
    CONTINUE,
    STOP
}
