// Stand-in for Minecraft's EntityRenderer: draws an entity (nothing here) and posts NeoForge's name tag event.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Renders entities of a type. */
public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    /** Radius of the shadow under the entity. */
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    /** Draws the entity; the base draws the name tag, offering it to {@link RenderNameTagEvent} first. */
    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
            int packedLight) {
        NeoForge.EVENT_BUS.post(new RenderNameTagEvent(entity, entity.getDisplayName(), this, pose, buffers,
                packedLight, partialTick));
    }

    /** The entity's texture. */
    public abstract ResourceLocation getTextureLocation(T entity);

    /** Whether the entity's name tag is shown. */
    protected boolean shouldShowName(T entity) {
        return false;
    }
}
