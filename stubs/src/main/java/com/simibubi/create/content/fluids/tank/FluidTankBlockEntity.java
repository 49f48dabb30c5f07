// Stand-in for Create's FluidTankBlockEntity: one block of a (multi-block) fluid tank.
package com.simibubi.create.content.fluids.tank;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/** A tank block; the controller holds the boiler and the tank's fluid. */
public class FluidTankBlockEntity extends SmartBlockEntity {
    public BoilerData boiler = new BoilerData();
    @Nullable
    protected BlockPos controller;
    protected int width = 1;
    protected int height = 1;
    protected FluidTank tankInventory = new FluidTank(8_000);

    public FluidTankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The controller's block entity: this one when it is the controller, else the one at the controller's position. */
    @Nullable
    public FluidTankBlockEntity getControllerBE() {
        if (controller == null || controller.equals(getBlockPos())) return this;
        if (getLevel() == null) return null;
        BlockEntity be = getLevel().getBlockEntity(controller);
        return be instanceof FluidTankBlockEntity t ? t : null;
    }

    /** Blocks in the tank. */
    public int getTotalTankSize() {
        return width * width * height;
    }

    public FluidTank getTankInventory() {
        return tankInventory;
    }
}
