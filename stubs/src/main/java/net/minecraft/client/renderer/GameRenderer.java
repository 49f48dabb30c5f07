// Stand-in for Minecraft's GameRenderer: here only the core shaders it hands out.
package net.minecraft.client.renderer;

/** Renders frames and owns the core shaders. */
public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");

    /** The position-colour shader. */
    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR;
    }
}
