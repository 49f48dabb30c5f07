// Stand-in for Minecraft's CollisionContext: who a shape is asked for.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** The entity (if any) a block shape is computed for. */
public interface CollisionContext {
    /** The context of no entity. */
    static CollisionContext empty() {
        return EntityCollisionContext.EMPTY;
    }

    /** The context of an entity. */
    static CollisionContext of(Entity entity) {
        return new EntityCollisionContext(entity);
    }

    /** Whether the entity is holding shift (false for no entity). */
    boolean isDescending();
}
