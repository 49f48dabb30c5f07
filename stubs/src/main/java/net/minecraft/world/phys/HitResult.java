// Stand-in for Minecraft's HitResult: what a ray hit.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/** The result of a ray trace. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    /** Squared distance from the entity to the hit point. */
    public double distanceTo(Entity entity) {
        return location.distanceToSqr(entity.getX(), entity.getY(), entity.getZ());
    }

    public abstract Type getType();

    public Vec3 getLocation() {
        return location;
    }

    /** What was hit. */
    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
