// Stand-in for Minecraft's OverlayTexture: the hurt/white overlay coordinates.
package net.minecraft.client.renderer.texture;

/** Packed overlay values. */
public class OverlayTexture {
    /** No overlay. */
    public static final int NO_OVERLAY = 10 << 16;
}
