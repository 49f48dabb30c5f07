/*
 * Defines the Star Anvil block, which hands most of its work to a StarAnvilBlockEntity. Only the
 * server ticks that entity, through serverTick. With an item in hand, a use first tries the
 * entity's fluid tank and then the entity's inventory. An empty hand takes an item back out, while
 * sneaking with an empty hand calls CrownService.showCrown instead. The block also passes block
 * events to the entity, gives a comparator signal from it, and drops its contents when the block
 * is broken.
 */
package dev.vellelio.core.crown;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.FluidUtil;

/**
 * The Star Anvil at the heart of the Lens Crown. Use with a stack puts it in (a bucket goes to the
 * tank), an empty hand takes the result or an input back, sneaking shows the crown's state.
 */
public class StarAnvilBlock extends Block implements EntityBlock {
    /** Forging right now. */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    /** The ring of lens mounts stands complete. */
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    public StarAnvilBlock(BlockBehaviour.Properties props) {
        super(props);
        // The anvil starts idle and not formed.
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false).setValue(FORMED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE, FORMED);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StarAnvilBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // On the client this returns null, so the anvil never ticks there. The cast to ServerLevel
        // is sound because the ticker is only made for a server level.
        return level.isClientSide || type != CrownRegistry.STAR_ANVIL_BE.get() ? null
                : (l, p, s, be) -> ((StarAnvilBlockEntity) be).serverTick((ServerLevel) l);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // Sneaking always falls through to useWithoutItem, which shows the crown's state instead
        // of inserting anything.
        if (player.isShiftKeyDown() || !(level.getBlockEntity(pos) instanceof StarAnvilBlockEntity be)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client answers SUCCESS at once. All real changes happen on the server.
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        // Buckets and other fluid containers are tried against the tank first. If any fluid moves,
        // the use ends there and nothing reaches the inventory.
        if (FluidUtil.interactWithFluidHandler(player, hand, be.handTank())) {
            return ItemInteractionResult.CONSUME;
        }
        // The anvil is given a copy, so the held stack is not touched until the remainder is
        // known.
        ItemStack left = be.insertFromHand(stack.copy());
        // An unchanged count means nothing was accepted. An empty hand also lands here (0 equals
        // 0) and goes on to take an item out.
        if (left.getCount() == stack.getCount()) {
            // Only an empty hand goes on to take out.
            return stack.isEmpty() ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                    : ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        // The hand is set to the leftover: from 16 held, if the anvil takes 10, the hand keeps 6.
        player.setItemInHand(hand, left);
        return ItemInteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof StarAnvilBlockEntity be)) {
            return InteractionResult.PASS;
        }
        // Both the sneaking branch and the taking branch run only on the server, for a
        // ServerPlayer.
        if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
            if (player.isShiftKeyDown()) {
                CrownService.showCrown(server, pos, be, sp);
            } else {
                ItemStack taken = be.takeByHand();
                // A taken item that does not fit in the inventory is dropped at the player's feet.
                if (!taken.isEmpty() && !player.getInventory().add(taken)) {
                    player.drop(taken, false);
                }
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        // Block events for this position go to the block entity. The event counts as unhandled
        // when no entity is there.
        BlockEntity be = level.getBlockEntity(pos);
        return be != null && be.triggerEvent(id, param);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // The comparator output comes from the block entity's signal(). It is 0 if the entity is
        // missing.
        return level.getBlockEntity(pos) instanceof StarAnvilBlockEntity be ? be.signal() : 0;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // As with the lens mount, contents are dropped only when the block type changes, and
        // before super.onRemove removes the block entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof StarAnvilBlockEntity be) {
            be.dropContents();
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
