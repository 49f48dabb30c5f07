/*
 * Drives the ore processor's block entity from player clicks and keeps it ticking on the server. A
 * held stack is offered to the entity first; an empty hand falls through to useWithoutItem, which
 * gives the player whatever the entity hands out. Inventory work happens only on the server, while
 * the client reports success so the hand swings. ACTIVE is a state property that starts false, and
 * breaking the block drops the entity's contents.
 */
package dev.vellelio.core.machine;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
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

/** The Ore Processor: a stack goes in by use, an empty hand takes the outputs; ACTIVE while it works. */
public class OreProcessorBlock extends Block implements EntityBlock {
    /**
     * A custom boolean property, named "active" in the block state.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public OreProcessorBlock(BlockBehaviour.Properties props) {
        super(props);
        // A newly placed processor starts inactive.
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OreProcessorBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is returned only on the server and only for this block entity type, so the
        // casts inside it hold.
        return level.isClientSide || type != MachineRegistry.ORE_PROCESSOR_BE.get() ? null
                : (l, p, s, be) -> ((OreProcessorBlockEntity) be).serverTick((ServerLevel) l);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // Without its own block entity at this position, the click goes on to the default
        // interaction.
        if (!(level.getBlockEntity(pos) instanceof OreProcessorBlockEntity be)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // A copy is offered, so the held stack changes only when setItemInHand applies the
            // remainder.
            ItemStack left = be.insertFromHand(stack.copy());
            // A returned count equal to the held count means nothing was accepted: 8 held and 8
            // returned.
            if (left.getCount() == stack.getCount()) {
                // Only an empty hand goes on to take the outputs.
                return stack.isEmpty() ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                        : ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
            }
            // The remainder replaces the held stack: 8 held with 5 accepted leaves 3.
            player.setItemInHand(hand, left);
        }
        // Also reached on the client, where it returns SUCCESS without checking whether the server
        // will accept the stack.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof OreProcessorBlockEntity be)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            ItemStack taken = be.takeByHand();
            // Inventory.add shrinks the stack by what fits, so only what did not fit is dropped.
            if (!taken.isEmpty() && !player.getInventory().add(taken)) {
                player.drop(taken, false);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A change of state within this same block, such as ACTIVE flipping, keeps the contents;
        // only a real removal drops them.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof OreProcessorBlockEntity be) {
            be.dropContents();
        }
        // super runs after the drop because it removes the block entity.
        super.onRemove(state, level, pos, newState, moved);
    }
}
