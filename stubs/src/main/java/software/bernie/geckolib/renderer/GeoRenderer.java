// Stand-in for GeckoLib's GeoRenderer: what render layers call back into.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;

/** A GeckoLib renderer. */
public interface GeoRenderer<T extends GeoAnimatable> {
    /** Renders the model again with another render type (layers). */
    void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
                  RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight,
                  int packedOverlay, int colour);
}
