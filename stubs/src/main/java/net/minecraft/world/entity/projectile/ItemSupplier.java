// Stand-in for Minecraft's ItemSupplier: an entity shown as an item.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

/** Gives the item to draw. */
public interface ItemSupplier {
    ItemStack getItem();
}
