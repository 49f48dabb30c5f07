// Stand-in for Minecraft's Potion: a registered potion kind (only its identity is used).
package net.minecraft.world.item.alchemy;

/** A kind of potion. */
public class Potion {
}
