// Stand-in for Create's PoweredShaftBlockEntity: the shaft a steam engine drives.
package com.simibubi.create.content.kinetics.steamEngine;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A powered shaft; {@link #enginePos} is this shaft's position minus the engine's. */
public class PoweredShaftBlockEntity extends GeneratingKineticBlockEntity {
    @Nullable
    public BlockPos enginePos;

    public PoweredShaftBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
