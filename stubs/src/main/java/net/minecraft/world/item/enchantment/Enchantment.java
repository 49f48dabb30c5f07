// Stand-in for Minecraft's Enchantment: an entry of the data-driven enchantment registry (only its identity is used).
package net.minecraft.world.item.enchantment;

/** An enchantment; the mod only looks at its registry id. */
public class Enchantment {
}
