// Stand-in for Ponder's MultiSceneBuilder: adds storyboards to a set of components.
package net.createmod.ponder.api.registration;

/** Storyboards for the components it was made for. */
public interface MultiSceneBuilder {
    /** A scene from the schematic {@code ponder/<path>.nbt} of the plugin's namespace. */
    MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard);
}
