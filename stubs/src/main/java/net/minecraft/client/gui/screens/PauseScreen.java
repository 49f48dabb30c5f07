// Stand-in for Minecraft's PauseScreen: the Esc menu.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** The pause menu. */
public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    /** The pause menu, with its buttons or only the paused state (F3+Esc). */
    public PauseScreen(boolean showPauseMenu) {
        super(Component.translatable(showPauseMenu ? "menu.game" : "menu.paused"));
        this.showPauseMenu = showPauseMenu;
    }
}
