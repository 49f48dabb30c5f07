// Stand-in for Draconic Evolution's ReactorCore block.
package com.brandon3055.draconicevolution.blocks.reactor;

import com.brandon3055.draconicevolution.blocks.reactor.tileentity.TileReactorCore;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The reactor core block. */
public class ReactorCore extends Block implements EntityBlock {
    /** The tile's type (Draconic registers it; made here, valid for no block state, so never ticked). */
    public static final BlockEntityType<TileReactorCore> TILE =
            BlockEntityType.Builder.<TileReactorCore>of((pos, state) -> new TileReactorCore(ReactorCore.TILE, pos, state)).build(null);

    public ReactorCore(Properties properties) {
        super(properties);
    }

    @Override
    public TileReactorCore newBlockEntity(BlockPos pos, BlockState state) {
        return TILE.create(pos, state);
    }
}
