// Stand-in for Minecraft's TextureAtlasSprite: a sprite's place on its atlas; here every sprite spans the atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** One sprite of an atlas. */
public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation name;

    /** The sprite of a name on an atlas. */
    public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name) {
        this.atlasLocation = atlasLocation;
        this.name = name;
    }

    /** The atlas the sprite is on. */
    public ResourceLocation atlasLocation() {
        return atlasLocation;
    }

    /** Left texture coordinate. */
    public float getU0() {
        return 0.0F;
    }

    /** Right texture coordinate. */
    public float getU1() {
        return 1.0F;
    }

    /** Top texture coordinate. */
    public float getV0() {
        return 0.0F;
    }

    /** Bottom texture coordinate. */
    public float getV1() {
        return 1.0F;
    }
}
