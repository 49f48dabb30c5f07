// Stand-in for Draconic Evolution's TileReactorComponent: a stabilizer's or injector's tile.
package com.brandon3055.draconicevolution.blocks.reactor.tileentity;

import com.brandon3055.brandonscore.lib.datamanager.ManagedEnum;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A component's tile; it faces the core. */
public class TileReactorComponent extends BlockEntity {
    public final ManagedEnum<Direction> facing = new ManagedEnum<>("facing", Direction.UP);

    public TileReactorComponent(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
