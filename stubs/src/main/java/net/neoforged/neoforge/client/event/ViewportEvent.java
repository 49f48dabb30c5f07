// Stand-in for NeoForge's ViewportEvent: camera and fog settings of a frame.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted on the game bus while a frame's view is set up. */
public abstract class ViewportEvent extends Event {
    /** The fog colour, editable. */
    public static class ComputeFogColor extends ViewportEvent {
        private float red;
        private float green;
        private float blue;

        /** An event over the fog colour's components (0..1). */
        public ComputeFogColor(float red, float green, float blue) {
            // Unlike NeoForge's event, carries no renderer, camera or partial tick.
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        /** Red. */
        public float getRed() {
            return red;
        }

        /** Green. */
        public float getGreen() {
            return green;
        }

        /** Blue. */
        public float getBlue() {
            return blue;
        }

        /** Sets red. */
        public void setRed(float red) {
            this.red = red;
        }

        /** Sets green. */
        public void setGreen(float green) {
            this.green = green;
        }

        /** Sets blue. */
        public void setBlue(float blue) {
            this.blue = blue;
        }
    }
}
