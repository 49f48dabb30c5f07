// Stand-in for Ponder's SceneBuilder: what a storyboard writes a scene with.
package net.createmod.ponder.api.scene;

/** Scene-wide instructions and the instruction groups. */
public interface SceneBuilder {
    /** The scene id and its English title. */
    void title(String sceneId, String title);

    void configureBasePlate(int xOffset, int zOffset, int basePlateSize);

    void scaleSceneView(float factor);

    void setSceneOffsetY(float yOffset);

    void showBasePlate();

    void idle(int ticks);

    void markAsFinished();

    WorldInstructions world();

    OverlayInstructions overlay();

    EffectInstructions effects();
}
