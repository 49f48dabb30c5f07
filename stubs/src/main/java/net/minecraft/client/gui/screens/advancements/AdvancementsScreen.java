// Stand-in for Minecraft's AdvancementsScreen.
package net.minecraft.client.gui.screens.advancements;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The advancements screen. */
public class AdvancementsScreen extends Screen {
    /** The advancements screen. */
    public AdvancementsScreen() {
        super(Component.translatable("gui.advancements"));
    }
}
