/*
 * Turns clicks on the launch control into calls on its block entity and reads that entity back for
 * its redstone output. A use with an item first tries a fluid exchange, then an item insert, and
 * falls through to useWithoutItem only when the hand is empty. There the click either steps the
 * throttle (while sneaking) or hands out what the entity gives up. Only the server ticks the
 * entity or changes any inventory; the client just reports the click.
 */
package dev.vellelio.core.launch;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.FluidUtil;

/**
 * The launch control. Probe and module go in by use (fuel from a bucket), an empty hand takes the
 * outputs first, sneaking with an empty hand steps the throttle. While it counts down and the probe
 * climbs it gives a redstone signal behind it.
 */
public class LaunchControlBlock extends Block implements EntityBlock {
    /**
     * Set at placement to face the placer; getSignal compares it with the queried side.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** The throttle step shown, 1..3. */
    public static final IntegerProperty THROTTLE = IntegerProperty.create("throttle", 1, 3);

    public LaunchControlBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default starts at throttle 1, the lowest step the property allows.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(THROTTLE, 1));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be listed here, or setValue in the constructor throws because the
        // state does not know them.
        builder.add(FACING, THROTTLE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Points back at the placer: a player looking north places a control that faces south.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LaunchControlBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker exists only on the server and only for this mod's block entity type, so the
        // ServerLevel cast cannot meet a client level.
        return level.isClientSide || type != LaunchRegistry.LAUNCH_CONTROL_BE.get() ? null
                : (l, p, s, be) -> ((LaunchControlBlockEntity) be).serverTick((ServerLevel) l);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Only a player placer is recorded as owner; any other placer leaves the entity's owner
        // untouched.
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof LaunchControlBlockEntity be) {
            be.setOwner(player.getUUID());
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof LaunchControlBlockEntity be)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client answers SUCCESS without touching the inventory; the server makes the real
        // decision.
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        // The fluid exchange runs before the item insert, so a fuel bucket is poured into the
        // entity rather than offered as an item.
        if (FluidUtil.interactWithFluidHandler(player, hand, be.handFluid())) {
            return ItemInteractionResult.CONSUME;
        }
        // The insert is given a copy, so the held stack changes only through the setItemInHand
        // below, and the entity returns what it did not take.
        ItemStack left = be.insertFromHand(stack.copy());
        // An unchanged count means nothing was accepted: with 16 held and 16 returned, the hand
        // stays as it is.
        if (left.getCount() == stack.getCount()) {
            // Only an empty hand goes on to take the outputs or step the throttle.
            return stack.isEmpty() ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                    : ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        // The remainder replaces the held stack: 16 held with 12 accepted leaves 4.
        player.setItemInHand(hand, left);
        return ItemInteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof LaunchControlBlockEntity be)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            if (player.isShiftKeyDown()) {
                // cycleThrottle returns the new step, which is shown in the action bar together
                // with the step count from the current launch data.
                int step = be.cycleThrottle();
                player.displayClientMessage(LaunchText.throttle(step, LaunchDataLoader.current().steps().size(), false), true);
            } else {
                ItemStack taken = be.takeByHand();
                // Inventory.add shrinks the stack by what fits, so only the remainder is dropped
                // at the player.
                if (!taken.isEmpty() && !player.getInventory().add(taken)) {
                    player.drop(taken, false);
                }
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Neighbours read getSignal only from a block that reports itself as a signal source.
        return true;
    }

    /** The block behind the control is powered while it emits. */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return direction == state.getValue(FACING) && level.getBlockEntity(pos) instanceof LaunchControlBlockEntity be
                && be.emitting() ? 15 : 0;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A change of state within this same block, such as a new THROTTLE value, keeps the
        // contents; only a real removal drops them.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof LaunchControlBlockEntity be) {
            be.dropContents();
        }
        // super runs last because it removes the block entity that dropContents reads.
        super.onRemove(state, level, pos, newState, moved);
    }
}
