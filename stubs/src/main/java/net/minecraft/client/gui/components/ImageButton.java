// Stand-in for Minecraft's ImageButton: a button drawn with sprites.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A button shown as an image. */
public class ImageButton extends Button {
    protected final WidgetSprites sprites;

    /** An image button with bounds, sprites and action. */
    public ImageButton(int x, int y, int width, int height, WidgetSprites sprites, OnPress onPress) {
        super(x, y, width, height, Component.empty(), onPress);
        this.sprites = sprites;
    }
}
