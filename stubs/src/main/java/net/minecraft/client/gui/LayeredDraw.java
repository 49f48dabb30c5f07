// Stand-in for Minecraft's LayeredDraw: the HUD's ordered layers.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

/** An ordered set of HUD layers. */
public class LayeredDraw {
    /** One HUD layer. */
    @FunctionalInterface
    public interface Layer {
        /** Draws the layer. */
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
