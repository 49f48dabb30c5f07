// Stand-in for Draconic Evolution's ReactorComponent block: a stabilizer or an injector.
package com.brandon3055.draconicevolution.blocks.reactor;

import com.brandon3055.draconicevolution.blocks.reactor.tileentity.TileReactorComponent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A reactor stabilizer or injector block. */
public class ReactorComponent extends Block implements EntityBlock {
    /** The tile's type (Draconic registers it; made here, valid for no block state, so never ticked). */
    public static final BlockEntityType<TileReactorComponent> TILE =
            BlockEntityType.Builder.<TileReactorComponent>of((pos, state) -> new TileReactorComponent(ReactorComponent.TILE, pos, state)).build(null);

    private final boolean injector;

    public ReactorComponent(Properties properties, boolean injector) {
        super(properties);
        this.injector = injector;
    }

    public boolean isInjector() {
        return injector;
    }

    @Override
    public TileReactorComponent newBlockEntity(BlockPos pos, BlockState state) {
        return TILE.create(pos, state);
    }
}
