// Stand-in for Mojang's Window: the game window, here a fixed size with nothing shown.
package com.mojang.blaze3d.platform;

/** The game window. The stand-in is 854x480 pixels at GUI scale 2. */
public final class Window {
    private final int width = 854;
    private final int height = 480;
    private final int guiScale = 2;

    /** Width in pixels. */
    public int getWidth() {
        return width;
    }

    /** Height in pixels. */
    public int getHeight() {
        return height;
    }

    /** Width in GUI units. */
    public int getGuiScaledWidth() {
        return width / guiScale;
    }

    /** Height in GUI units. */
    public int getGuiScaledHeight() {
        return height / guiScale;
    }
}
