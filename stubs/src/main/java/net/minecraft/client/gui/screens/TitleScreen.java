// Stand-in for Minecraft's TitleScreen: the main menu.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** The title (main) menu. */
public class TitleScreen extends Screen {
    /** The main menu. */
    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }
}
