// Stand-in for NeoForge's LevelEvent: the base of events about a level.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;

/** An event about one level. */
public abstract class LevelEvent extends Event {
    private final LevelAccessor level;

    protected LevelEvent(LevelAccessor level) {
        this.level = level;
    }

    /** The level. */
    public LevelAccessor getLevel() {
        return level;
    }
}
