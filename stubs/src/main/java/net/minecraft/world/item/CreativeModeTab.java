// Stand-in for Minecraft's CreativeModeTab: a tab of the creative inventory (only its key is used).
package net.minecraft.world.item;

/** A creative tab. */
public class CreativeModeTab {
}
