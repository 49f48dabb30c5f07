// Stand-in for FTB Library's ChunkDimPos: a chunk in a dimension.
package dev.ftb.mods.ftblibrary.math;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A chunk position with its dimension. */
public record ChunkDimPos(ResourceKey<Level> dimension, int x, int z) {
}
