// Stand-in for GeckoLib's DefaultedGeoModel: resources at GeckoLib's default paths.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;

/** geo/&lt;subtype&gt;/&lt;path&gt;.geo.json, textures/&lt;subtype&gt;/&lt;path&gt;.png, animations/&lt;subtype&gt;/&lt;path&gt;.animation.json. */
public abstract class DefaultedGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    /**
     * These three paths are fixed here once built, where GeckoLib's class lets withAltModel,
     * withAltTexture and withAltAnimations replace them.
     */
    private final ResourceLocation model;
    private final ResourceLocation texture;
    private final ResourceLocation animation;

    protected DefaultedGeoModel(ResourceLocation assetSubpath) {
        String ns = assetSubpath.getNamespace();
        String p = assetSubpath.getPath();
        this.model = ResourceLocation.fromNamespaceAndPath(ns, "geo/" + subtype() + "/" + p + ".geo.json");
        this.texture = ResourceLocation.fromNamespaceAndPath(ns, "textures/" + subtype() + "/" + p + ".png");
        this.animation = ResourceLocation.fromNamespaceAndPath(ns, "animations/" + subtype() + "/" + p + ".animation.json");
    }

    /** The asset folder: "entity", "block", "item". */
    protected abstract String subtype();

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return model;
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return texture;
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return animation;
    }
}
