// Stand-in for Minecraft's LightLayer: sky or block light.
package net.minecraft.world.level;

/** The two kinds of light. */
public enum LightLayer {
    SKY, BLOCK
}
