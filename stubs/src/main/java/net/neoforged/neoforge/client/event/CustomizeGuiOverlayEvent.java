// Stand-in for NeoForge's CustomizeGuiOverlayEvent: changes to HUD parts before they are drawn.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.neoforged.bus.api.Event;

/** Posted on the game bus while the HUD is drawn. */
public abstract class CustomizeGuiOverlayEvent extends Event {
    /** The lines of the F3 screen, editable. */
    public static class DebugText extends CustomizeGuiOverlayEvent {
        private final List<String> left;
        private final List<String> right;

        /** An event over the F3 screen's left and right lines. */
        public DebugText(List<String> left, List<String> right) {
            this.left = left;
            this.right = right;
        }

        /** The left column, editable. */
        public List<String> getLeft() {
            return left;
        }

        /** The right column, editable. */
        public List<String> getRight() {
            return right;
        }
    }
}
