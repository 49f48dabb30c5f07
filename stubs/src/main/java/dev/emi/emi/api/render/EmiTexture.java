// Stand-in for EMI's EmiTexture: a piece of a GUI texture (drawn by nothing here).
package dev.emi.emi.api.render;

import net.minecraft.resources.ResourceLocation;

/** A region of a texture. */
public record EmiTexture(ResourceLocation texture, int u, int v, int width, int height) {
    /** The empty recipe arrow. */
    public static final EmiTexture EMPTY_ARROW =
            new EmiTexture(ResourceLocation.fromNamespaceAndPath("emi", "textures/gui/widgets.png"), 44, 0, 24, 17);
}
