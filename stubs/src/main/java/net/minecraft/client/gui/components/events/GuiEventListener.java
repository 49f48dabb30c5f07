// Stand-in for Minecraft's GuiEventListener: an element of a screen that takes input.
package net.minecraft.client.gui.components.events;

/** A screen element that receives mouse and keyboard input. */
public interface GuiEventListener {
}
