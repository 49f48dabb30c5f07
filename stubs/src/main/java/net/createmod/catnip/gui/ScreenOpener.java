// Stand-in for Catnip's ScreenOpener: opens a screen (with a transition in the real mod).
package net.createmod.catnip.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Opens screens. */
public final class ScreenOpener {
    private ScreenOpener() {
    }

    /** Opens the screen. */
    public static void transitionTo(Screen screen) {
        // Opens at once in this stub; Catnip's version animates the switch.
        Minecraft.getInstance().setScreen(screen);
    }
}
