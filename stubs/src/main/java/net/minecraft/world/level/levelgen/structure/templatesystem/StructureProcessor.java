// Stand-in for Minecraft's StructureProcessor: changes template blocks as they are placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

/** Rewrites (or drops, by returning null) each block a template places. */
public abstract class StructureProcessor {
    /** The block to place instead of {@code current}; null drops it. */
    @Nullable
    public StructureTemplate.StructureBlockInfo processBlock(LevelReader level, BlockPos offset, BlockPos pivot,
                                                            StructureTemplate.StructureBlockInfo original,
                                                            StructureTemplate.StructureBlockInfo current,
                                                            StructurePlaceSettings settings) {
        return current;
    }
}
