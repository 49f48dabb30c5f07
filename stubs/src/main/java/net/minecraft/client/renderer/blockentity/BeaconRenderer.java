// Stand-in for Minecraft's BeaconRenderer: here only its static beam drawing, which draws nothing.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

/** The beacon's renderer and its beam. */
public class BeaconRenderer {
    /** The beam texture. */
    public static final ResourceLocation BEAM_LOCATION = ResourceLocation.withDefaultNamespace(
            "textures/entity/beacon_beam.png");

    /** Draws a beacon beam of a height and ARGB colour up from the pose origin. */
    public static void renderBeaconBeam(PoseStack pose, MultiBufferSource buffers, ResourceLocation texture,
            float partialTick, float textureScale, long gameTime, int yOffset, int height, int color,
            float beamRadius, float glowRadius) {
    }
}
