// Stand-in for Minecraft's EntityRenderDispatcher: here the camera orientation billboards face.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

/** Dispatches entity rendering. */
public class EntityRenderDispatcher {
    private final Quaternionf cameraOrientation = new Quaternionf();

    /** The camera's rotation this frame. */
    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }
}
