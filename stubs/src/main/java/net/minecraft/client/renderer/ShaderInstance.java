// Stand-in for Minecraft's ShaderInstance: a loaded shader program, here only its name.
package net.minecraft.client.renderer;

/** A shader program. */
public class ShaderInstance {
    private final String name;

    /** A shader by name. */
    public ShaderInstance(String name) {
        this.name = name;
    }

    /** The shader's name. */
    public String getName() {
        return name;
    }
}
