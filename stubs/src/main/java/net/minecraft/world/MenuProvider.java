// Stand-in for Minecraft's MenuProvider: makes a menu and names it.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** What a player opens: a titled menu. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
