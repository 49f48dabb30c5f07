// Stand-in for Minecraft's Toast: a popup in the top right corner.
package net.minecraft.client.gui.components.toasts;

/** A toast popup. */
public interface Toast {
}
