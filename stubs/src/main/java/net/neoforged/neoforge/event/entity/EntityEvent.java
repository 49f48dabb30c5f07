// Stand-in for NeoForge's EntityEvent: the base of events about an entity.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

/** An event about one entity. */
public abstract class EntityEvent extends Event {
    private final Entity entity;

    protected EntityEvent(Entity entity) {
        this.entity = entity;
    }

    /** The entity. */
    public Entity getEntity() {
        return entity;
    }
}
