// Stand-in for Catnip's AbstractSimiScreen: the base of Ponder's screens.
package net.createmod.catnip.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A Catnip screen. */
public abstract class AbstractSimiScreen extends Screen {
    protected AbstractSimiScreen(Component title) {
        super(title);
    }
}
