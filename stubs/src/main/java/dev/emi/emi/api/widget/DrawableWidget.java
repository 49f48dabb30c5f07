// Stand-in for EMI's DrawableWidget: a custom-drawn area.
package dev.emi.emi.api.widget;

import net.minecraft.client.gui.GuiGraphics;

/** An area drawn by a callback. */
public class DrawableWidget extends Widget {
    private final int width;
    private final int height;
    private final DrawableWidgetConsumer consumer;

    public DrawableWidget(int x, int y, int width, int height, DrawableWidgetConsumer consumer) {
        super(x, y);
        this.width = width;
        this.height = height;
        this.consumer = consumer;
    }

    /** Runs the callback on the graphics (which draw nothing in the stand-in). */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        consumer.render(graphics, mouseX - x, mouseY - y, delta);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The drawing callback. */
    @FunctionalInterface
    public interface DrawableWidgetConsumer {
        void render(GuiGraphics graphics, int mouseX, int mouseY, float delta);
    }
}
