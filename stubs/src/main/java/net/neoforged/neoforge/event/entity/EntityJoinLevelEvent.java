// Stand-in for NeoForge's EntityJoinLevelEvent.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted when an entity is added to a level; cancelling keeps it out. */
public class EntityJoinLevelEvent extends EntityEvent implements ICancellableEvent {
    private final Level level;
    private final boolean loadedFromDisk;

    public EntityJoinLevelEvent(net.minecraft.world.entity.Entity entity, Level level, boolean loadedFromDisk) {
        super(entity);
        this.level = level;
        this.loadedFromDisk = loadedFromDisk;
    }

    public EntityJoinLevelEvent(net.minecraft.world.entity.Entity entity, Level level) {
        this(entity, level, false);
    }

    /** The level joined. */
    public Level getLevel() {
        return level;
    }

    /** Whether the entity was read from a save rather than newly made. */
    public boolean loadedFromDisk() {
        return loadedFromDisk;
    }
}
