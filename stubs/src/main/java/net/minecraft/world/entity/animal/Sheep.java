// Stand-in for Minecraft's Sheep (only its type is named).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A sheep. */
public class Sheep extends PathfinderMob {
    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }
}
