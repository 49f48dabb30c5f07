// Stand-in for Minecraft's StructureCheckResult.
package net.minecraft.world.level.levelgen.structure;

/** Whether a structure starts in a chunk, as far as known without generating it. */
public enum StructureCheckResult {
    START_PRESENT, START_NOT_PRESENT, CHUNK_LOAD_NEEDED
}
