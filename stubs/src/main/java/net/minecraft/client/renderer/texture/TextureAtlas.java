// Stand-in for Minecraft's TextureAtlas: the stitched sprite sheets.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A texture atlas. */
public class TextureAtlas {
    /** The block atlas. */
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace(
            "textures/atlas/blocks.png");
}
