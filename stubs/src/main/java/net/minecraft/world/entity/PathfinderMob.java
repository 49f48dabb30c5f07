// Stand-in for Minecraft's PathfinderMob: a mob that finds paths (no navigation here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A walking mob. */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
