// Stand-in for GeckoLib's GeoModel: where an animatable's geometry, texture and animations are.
package software.bernie.geckolib.model;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.processing.AnimationProcessor;
import software.bernie.geckolib.cache.object.BakedGeoModel;

/** A model's resources and its bone processor. */
public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor processor = new AnimationProcessor();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** The render type for the texture (GeckoLib uses a cutout type; the stand-in draws nothing either way). */
    public RenderType getRenderType(T animatable, ResourceLocation texture) {
        return RenderType.entityTranslucent(texture);
    }

    /** The baked model (empty: no geometry is loaded in the stand-in). */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        return BakedGeoModel.EMPTY;
    }

    public AnimationProcessor getAnimationProcessor() {
        return processor;
    }

    /** Adjusts bones by code after the animations are applied. */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }
}
