// Stand-in for Minecraft's DebugScreenOverlay: the F3 screen, here only its on/off state.
package net.minecraft.client.gui.components;

/** The F3 debug overlay. */
public class DebugScreenOverlay {
    private boolean shown;

    /** Whether the F3 screen is shown. */
    public boolean showDebugScreen() {
        return shown;
    }

    /** Toggles the F3 screen. */
    public void toggleOverlay() {
        shown = !shown;
    }
}
