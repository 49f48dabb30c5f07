// Stand-in for NeoForge's RenderNameTagEvent.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

/** Posted on the game bus before an entity's name tag is drawn; its text can be changed. */
public class RenderNameTagEvent extends Event {
    private final Entity entity;
    private Component content;

    /** An event for an entity's name tag. */
    public RenderNameTagEvent(Entity entity, Component content, EntityRenderer<?> entityRenderer, PoseStack poseStack,
            MultiBufferSource multiBufferSource, int packedLight, float partialTick) {
        this.entity = entity;
        this.content = content;
    }

    /** The entity. */
    public Entity getEntity() {
        return entity;
    }

    /** The text to show. */
    public Component getContent() {
        return content;
    }

    /** Replaces the text to show. */
    public void setContent(Component content) {
        this.content = content;
    }
}
