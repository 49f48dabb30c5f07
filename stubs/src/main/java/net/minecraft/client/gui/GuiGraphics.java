// Stand-in for Minecraft's GuiGraphics: the 2D drawing context of screens and HUD layers; draws nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** Draws GUI elements. The stand-in keeps the pose stack and measures text, drawing nothing. */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();

    /** A context drawing into a buffer source. */
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    /** The GUI pose stack. */
    public PoseStack pose() {
        return pose;
    }

    /** The buffers drawn into. */
    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    /** The screen width in GUI units. */
    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    /** The screen height in GUI units. */
    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    /** Fills a rectangle with an ARGB colour. */
    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    /** Draws a string with a shadow; returns the x after it. */
    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    /** Draws a string; returns the x after it. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return x + font.width(text);
    }

    /** Draws a text with a shadow; returns the x after it. */
    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    /** Draws a text; returns the x after it. */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return x + font.width(text);
    }

    /** Draws a character sequence; returns the x after it. */
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return x + font.width(text);
    }

    /** Draws a text centred on x, with a shadow. */
    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    /** Draws an item icon. */
    public void renderItem(ItemStack stack, int x, int y) {
    }
}
