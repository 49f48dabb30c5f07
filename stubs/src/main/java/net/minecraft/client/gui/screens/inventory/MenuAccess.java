// Stand-in for Minecraft's MenuAccess: a screen showing a container menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

/** A screen bound to a menu. */
public interface MenuAccess<T extends AbstractContainerMenu> {
    /** The menu shown. */
    T getMenu();
}
