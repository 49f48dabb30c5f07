// Stand-in for Minecraft's RenderStateShard: named pieces of GL state a render type is built from.
package net.minecraft.client.renderer;

/** One piece of render state; here only its name. */
public abstract class RenderStateShard {
    protected static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard("position_color");
    protected static final TransparencyStateShard LIGHTNING_TRANSPARENCY = new TransparencyStateShard("lightning_transparency");
    protected static final CullStateShard NO_CULL = new CullStateShard("no_cull");
    protected static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("none");
    protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard("color_write");

    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    protected RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    @Override
    public String toString() {
        return name;
    }

    /** A shader to draw with. */
    public static class ShaderStateShard extends RenderStateShard {
        ShaderStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    /** A blend mode. */
    public static class TransparencyStateShard extends RenderStateShard {
        TransparencyStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    /** Whether back faces are culled. */
    public static class CullStateShard extends RenderStateShard {
        CullStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    /** The depth test. */
    public static class DepthTestStateShard extends RenderStateShard {
        DepthTestStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    /** Which buffers are written. */
    public static class WriteMaskStateShard extends RenderStateShard {
        WriteMaskStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }
}
