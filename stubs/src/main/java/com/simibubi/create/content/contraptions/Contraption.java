// Stand-in for Create's Contraption: the blocks a moving structure carries.
package com.simibubi.create.content.contraptions;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The carried blocks, by local position. */
public class Contraption {
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();

    public Map<BlockPos, BlockState> getBlocks() {
        return blocks;
    }
}
