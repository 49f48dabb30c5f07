// Stand-in for Minecraft's ItemLike.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item: an item, or a block with an item. */
public interface ItemLike {
    Item asItem();
}
