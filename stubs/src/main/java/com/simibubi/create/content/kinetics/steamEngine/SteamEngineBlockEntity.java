// Stand-in for Create's SteamEngineBlockEntity: an engine on a boiler tank.
package com.simibubi.create.content.kinetics.steamEngine;

import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A steam engine; its tank is the one it is attached to. */
public class SteamEngineBlockEntity extends SmartBlockEntity {
    @Nullable
    private FluidTankBlockEntity tank;

    public SteamEngineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The attached tank, or null. */
    @Nullable
    public FluidTankBlockEntity getTank() {
        return tank;
    }

    public void setTank(@Nullable FluidTankBlockEntity tank) {
        this.tank = tank;
    }
}
