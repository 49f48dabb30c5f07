/*
 * Declares the Storm Rod as a two-block column whose halves are told apart by HALF. Placement
 * checks that the space above is free, then setPlacedBy fills it with the upper half. Only the
 * lower half gets a block entity; basin() maps either half to that position for ticking, menus and
 * drops. Breaking either half removes the other.
 */
package dev.vellelio.core.sky;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Storm Rod, two blocks high; the lower half is the basin that holds the block entity and its
 * sand, the upper half is the tip that strikes. Use on either half opens the basin's menu.
 */
public class StormRodBlock extends Block implements EntityBlock {
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    public StormRodBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(HALF, DoubleBlockHalf.LOWER));
    }

    /** The position of the rod's block entity, from either half. */
    public static BlockPos basin(BlockState state, BlockPos pos) {
        // For example, an upper half at y=65 gives the basin at y=64; a lower half returns its own
        // position.
        return state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HALF);
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockPos pos = ctx.getClickedPos();
        Level level = ctx.getLevel();
        // Returning null refuses the placement. The rod needs the block above to be replaceable
        // and below the top build row; with a max build height of 320, y must be at most 318.
        return pos.getY() < level.getMaxBuildHeight() - 1 && level.getBlockState(pos.above()).canBeReplaced(ctx)
                ? defaultBlockState() : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Runs after the lower half is in place; the placement check already made sure this spot
        // can take the tip.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The upper half has no entity, so every lookup must go through basin() rather than the
        // clicked position.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? new StormRodBlockEntity(pos, state) : null;
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide || type != HarvestRegistry.STORM_ROD_BE.get() ? null
                : (l, p, s, be) -> ((StormRodBlockEntity) be).serverTick((ServerLevel) l);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Clicking the tip also opens the menu, because the entity is looked up at the basin
        // below.
        if (!level.isClientSide && level.getBlockEntity(basin(state, pos)) instanceof StormRodBlockEntity be) {
            player.openMenu(be);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Removing one half removes the other; the basin drops what it holds. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // This skips state-only changes of the same block, so the partner half and the contents
        // are only touched when the rod is actually replaced.
        if (!state.is(newState.getBlock())) {
            // The contents are dropped before super.onRemove, while the block entity is still
            // present.
            if (state.getValue(HALF) == DoubleBlockHalf.LOWER && level.getBlockEntity(pos) instanceof StormRodBlockEntity be) {
                be.dropContents();
            }
            BlockPos other = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
            // Clearing the partner calls its own onRemove, which looks back here. The is(this)
            // check keeps that from running twice.
            if (level.getBlockState(other).is(this)) {
                level.setBlock(other, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
