// Stand-in for Minecraft's Camera: where the frame is seen from.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** The render camera. */
public class Camera {
    private Vec3 position = Vec3.ZERO;

    /** The camera's position in the world. */
    public Vec3 getPosition() {
        return position;
    }

    /** Moves the camera. */
    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
