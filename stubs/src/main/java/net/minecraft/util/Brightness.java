// Stand-in for Minecraft's Brightness: a block and sky light pair.
package net.minecraft.util;

/** Light levels 0..15 for block and sky light. */
public record Brightness(int block, int sky) {
    public static final Brightness FULL_BRIGHT = new Brightness(15, 15);
}
