// Stand-in for Minecraft's Biome (no climate or features here: a registered marker).
package net.minecraft.world.level.biome;

/** A biome. The stand-in's levels are one biome each. */
public class Biome {
    public Biome() {
    }
}
