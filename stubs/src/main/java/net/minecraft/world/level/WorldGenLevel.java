// Stand-in for Minecraft's WorldGenLevel: the level as world generation writes it.
package net.minecraft.world.level;

/** A level during world generation (here the server level itself). */
public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();
}
