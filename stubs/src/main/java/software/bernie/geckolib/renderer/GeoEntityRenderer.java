// Stand-in for GeckoLib's GeoEntityRenderer: renders a GeckoLib entity (nothing is drawn).
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Each frame: runs the animation controllers and the model's custom animations, then the layers
 * over the (empty) baked model and its bones.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public GeoModel<T> getGeoModel() {
        return model;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        renderLayers.add(layer);
        return this;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    /**
     * Unlike GeckoLib, no cubes are drawn and nothing is pushed onto the pose stack; only the
     * controllers, the custom animations and the layers run here.
     */
    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                       int packedLight) {
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(entity));
        model.getAnimationProcessor().setActiveModel(baked);
        long id = entity.getId();
        for (AnimationController<T> c : entity.getAnimatableInstanceCache().<T>getManagerForId(id)
                .getAnimationControllers().values()) {
            c.process(partialTick);
        }
        model.setCustomAnimations(entity, id, new AnimationState<>(entity, partialTick));
        RenderType type = model.getRenderType(entity, getTextureLocation(entity));
        VertexConsumer buffer = bufferSource.getBuffer(type);
        for (GeoRenderLayer<T> layer : renderLayers) {
            for (GeoBone bone : baked.topLevelBones()) {
                forBone(layer, poseStack, entity, bone, type, bufferSource, buffer, partialTick, packedLight);
            }
            layer.render(poseStack, entity, baked, type, bufferSource, buffer, partialTick, packedLight,
                    OverlayTexture.NO_OVERLAY);
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    private void forBone(GeoRenderLayer<T> layer, PoseStack pose, T entity, GeoBone bone, RenderType type,
                         MultiBufferSource buffers, VertexConsumer buffer, float partialTick, int light) {
        layer.renderForBone(pose, entity, bone, type, buffers, buffer, partialTick, light, OverlayTexture.NO_OVERLAY);
        for (GeoBone child : bone.getChildBones()) forBone(layer, pose, entity, child, type, buffers, buffer, partialTick, light);
    }

    /**
     * Empty in this stub, where GeckoLib draws the model again, which layers use to render
     * overlays such as glow textures.
     */
    @Override
    public void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
                         RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight,
                         int packedOverlay, int colour) {
    }

    /** How far a dying entity tips over, in degrees. */
    protected float getDeathMaxRotation(T animatable) {
        return 90f;
    }

    @Override
    public boolean shouldShowName(T animatable) {
        return super.shouldShowName(animatable);
    }
}
