// Stand-in for Minecraft's LightTexture: packed light values.
package net.minecraft.client.renderer;

/** Packed block and sky light. */
public class LightTexture {
    /** Full block and sky light. */
    public static final int FULL_BRIGHT = 0xF000F0;
}
