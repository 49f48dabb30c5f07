// Stand-in for NeoForge's RenderGuiLayerEvent.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted on the game bus around each HUD layer. */
public abstract class RenderGuiLayerEvent extends Event {
    private final ResourceLocation name;

    protected RenderGuiLayerEvent(ResourceLocation name, LayeredDraw.Layer layer, GuiGraphics guiGraphics,
            DeltaTracker partialTick) {
        this.name = name;
    }

    /** The layer's id. */
    public ResourceLocation getName() {
        return name;
    }

    /** Before a layer is drawn; cancel to skip it. */
    public static class Pre extends RenderGuiLayerEvent implements ICancellableEvent {
        /** An event before a layer. */
        public Pre(ResourceLocation name, LayeredDraw.Layer layer, GuiGraphics guiGraphics, DeltaTracker partialTick) {
            super(name, layer, guiGraphics, partialTick);
        }
    }
}
