/*
 * Draws each age shot as two camera-facing emissive quads, centred on the shot: first a haze
 * tinted with the shot's colour, then a white-tinted sprite picked by the shot's age and spun
 * about the view axis. A static table maps age ordinals to sprites and is filled once at class
 * load. Both render and getTextureLocation index that table. Well shots get a larger, pulsing size
 * and a slower spin.
 */
package dev.vellelio.core.client.boss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.vellelio.core.boss.AgeShotEntity;
import dev.vellelio.core.boss.ShotAge;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

/** Billboarded glowing pearl with a sprite per age; the well is larger and pulses slowly. */
public final class AgeShotRenderer extends EntityRenderer<AgeShotEntity> {

    /**
     * Indexed by ShotAge ordinal; the static block below writes one slot per ShotAge value.
     */
    private static final ResourceLocation[] SPRITES = new ResourceLocation[ShotAge.COUNT];

    static {
        for (ShotAge a : ShotAge.values()) {
            // Resolves to textures/entity/shot_<key>.png in the vellelio namespace, via the shared
            // path helper.
            SPRITES[a.ordinal()] = PrimordialRenderer.tex("shot_" + a.key);
        }
    }

    public AgeShotRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(AgeShotEntity e, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Ticks plus the partial tick, so the pulse and the spin move smoothly between game ticks.
        float t = e.tickCount + partialTick;
        boolean well = e.isWell();
        // A well swings between 2.3 and 2.9 over about 21 ticks (2π / 0.3); other shots stay at
        // 0.9.
        float size = well ? 2.6F + 0.30F * Mth.sin(t * 0.30F) : 0.9F;

        pose.pushPose();
        pose.translate(0, e.getBbHeight() / 2.0F, 0);
        // Applied before both quads, so the haze and the sprite share the same billboard
        // orientation.
        pose.mulPose(entityRenderDispatcher.cameraOrientation()); // always face the camera

        // Soft outer haze, then the age sprite spinning on its facing axis.
        VertexConsumer flare = buffers.getBuffer(RenderType.entityTranslucentEmissive(PrimordialRenderer.FLARE));
        // The haze is 1.8 times the sprite, e.g. 1.62 for a normal shot, with alpha 160, or 120
        // for a well.
        PrimordialRenderer.flare(pose, flare, size * 1.8F, FastColor.ARGB32.color(well ? 120 : 160, e.color()));
        // Comes after the haze is emitted, so only the sprite spins: 6 degrees per tick for a
        // well, 14 otherwise.
        pose.mulPose(Axis.ZP.rotationDegrees(t * (well ? 6 : 14)));
        VertexConsumer sprite = buffers.getBuffer(RenderType.entityTranslucentEmissive(SPRITES[e.age().ordinal()]));
        PrimordialRenderer.flare(pose, sprite, size, 0xFFFFFFFF);
        // Restores the stack so super.render works from the entity's unmodified pose.
        pose.popPose();

        super.render(e, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(AgeShotEntity e) {
        return SPRITES[e.age().ordinal()];
    }
}
