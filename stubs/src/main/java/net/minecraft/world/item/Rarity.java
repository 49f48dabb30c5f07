// Stand-in for Minecraft's Rarity: the name colour of an item.
package net.minecraft.world.item;

/** Item rarities. */
public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
