// Stand-in for Ponder's OverlayInstructions: text and outlines over a scene.
package net.createmod.ponder.api.scene;

/** Overlay instructions of a scene. */
public interface OverlayInstructions {
    /** A text box shown for the duration. */
    TextElementBuilder showText(int duration);
}
