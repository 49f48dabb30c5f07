// Stand-in for NeoForge's ExplosionEvent.
package net.neoforged.neoforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/** An explosion in a level. */
public abstract class ExplosionEvent extends Event {
    private final Level level;

    protected ExplosionEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** The explosion worked out what it hits; listeners may remove blocks and entities from the lists. */
    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> affectedBlocks;
        private final List<Entity> affectedEntities;

        public Detonate(Level level, List<BlockPos> affectedBlocks, List<Entity> affectedEntities) {
            super(level);
            this.affectedBlocks = affectedBlocks;
            this.affectedEntities = affectedEntities;
        }

        /** The blocks to be destroyed, editable. */
        public List<BlockPos> getAffectedBlocks() {
            return affectedBlocks;
        }

        /** The entities to be hurt, editable. */
        public List<Entity> getAffectedEntities() {
            return affectedEntities;
        }
    }
}
