// Stand-in for NeoForge's RenderLevelStageEvent.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

import org.joml.Matrix4f;

/** Posted on the game bus at each stage of drawing the level. */
public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final Matrix4f modelViewMatrix;
    private final DeltaTracker partialTick;
    private final Camera camera;

    /** An event for one stage of a frame. */
    public RenderLevelStageEvent(Stage stage, Matrix4f modelViewMatrix, Matrix4f projectionMatrix,
            DeltaTracker partialTick, Camera camera) {
        this.stage = stage;
        this.modelViewMatrix = modelViewMatrix;
        this.partialTick = partialTick;
        this.camera = camera;
    }

    /** The stage. */
    public Stage getStage() {
        return stage;
    }

    /** The model-view matrix. */
    public Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    /** The frame's partial tick. */
    public DeltaTracker getPartialTick() {
        return partialTick;
    }

    /** The camera. */
    public Camera getCamera() {
        return camera;
    }

    /** A point in the level's drawing order. */
    public static final class Stage {
        /** After the sky. */
        public static final Stage AFTER_SKY = new Stage("after_sky");
        /** After block entities. */
        public static final Stage AFTER_BLOCK_ENTITIES = new Stage("after_block_entities");
        /** After translucent blocks. */
        public static final Stage AFTER_TRANSLUCENT_BLOCKS = new Stage("after_translucent_blocks");

        private final String name;

        private Stage(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
