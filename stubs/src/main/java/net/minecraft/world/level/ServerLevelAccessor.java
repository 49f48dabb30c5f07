// Stand-in for Minecraft's ServerLevelAccessor: level access that knows its server level.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/** A level accessor on the server. */
public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();

    /** Adds the entity and its passengers. */
    default void addFreshEntityWithPassengers(Entity entity) {
        getLevel().addFreshEntity(entity);
    }
}
