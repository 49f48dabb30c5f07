// Stand-in for Minecraft's AbstractWidget: a positioned, sized GUI element with a message.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A widget: bounds, message, visibility and whether it accepts input. */
public abstract class AbstractWidget implements GuiEventListener {
    protected int width;
    protected int height;
    private int x;
    private int y;
    private Component message;
    /** Whether the widget is drawn and takes input. */
    public boolean visible = true;
    /** Whether the widget can be used. */
    public boolean active = true;

    /** A widget with bounds and a message. */
    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** Draws the widget when visible. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (visible) {
            renderWidget(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Draws the widget itself. */
    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** The message (label). */
    public Component getMessage() {
        return message;
    }

    /** Sets the message (label). */
    public void setMessage(Component message) {
        this.message = message;
    }

    /** Left edge. */
    public int getX() {
        return x;
    }

    /** Top edge. */
    public int getY() {
        return y;
    }

    /** Moves the left edge. */
    public void setX(int x) {
        this.x = x;
    }

    /** Moves the top edge. */
    public void setY(int y) {
        this.y = y;
    }

    /** Width. */
    public int getWidth() {
        return width;
    }

    /** Height. */
    public int getHeight() {
        return height;
    }

    /** Sets the width. */
    public void setWidth(int width) {
        this.width = width;
    }
}
