// Stand-in for Minecraft's Containers: drops stacks into the world as item entities.
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Helpers that spill items. */
public final class Containers {
    private Containers() {
    }

    /** Drops a stack at a point as item entities (the game splits it into small random stacks). */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        while (!stack.isEmpty()) {
            ItemEntity e = new ItemEntity(level, x, y, z, stack.split(level.getRandom().nextInt(21) + 10));
            level.addFreshEntity(e);
        }
    }
}
