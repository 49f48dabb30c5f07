/*
 * Places a directional block whose block entity the server ticks each tick. FACING comes from the
 * clicked face, so the catalyst points into the block it was placed against. LIT is part of its
 * state, and the state starts unlit.
 */
package dev.vellelio.core.machine;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** The Arcane Catalyst: faces the machine it quickens (placed against it); LIT while quickening. */
public class ArcaneCatalystBlock extends Block implements EntityBlock {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    /** The quickened face. */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public ArcaneCatalystBlock(BlockBehaviour.Properties props) {
        super(props);
        // Only LIT is given a default; FACING keeps its first value until placement sets it.
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered before any state can carry them.
        builder.add(LIT, FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Placed on the top of a machine below, the clicked face is UP, so FACING is DOWN, toward
        // that machine.
        return defaultBlockState().setValue(FACING, ctx.getClickedFace().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArcaneCatalystBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Ticks only on the server and only for the catalyst's own type, which makes both casts
        // hold.
        return level.isClientSide || type != MachineRegistry.ARCANE_CATALYST_BE.get() ? null
                : (l, p, s, be) -> ((ArcaneCatalystBlockEntity) be).serverTick((ServerLevel) l);
    }
}
