/*
 * Block side of the Sky Anchor: it owns a block entity that ticks only on the server, and it
 * routes player use, placement and removal to AnchorService, which holds the shard state. Using a
 * blessing shard inserts it, while an empty hand takes the highest shard out and gives it to the
 * player, or drops it when the inventory is full. Any other held item ends the interaction without
 * effect. ACTIVE starts false for every placed anchor.
 */
package dev.vellelio.core.anchor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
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

import org.jetbrains.annotations.Nullable;

/**
 * The Sky Anchor. Use with a blessing shard sets it in, an empty hand takes the strongest shard out;
 * placing registers the anchor and breaking it drops its shards ({@link AnchorService}).
 */
public class SkyAnchorBlock extends Block implements EntityBlock {
    /** At least one held tier is in force. */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public SkyAnchorBlock(BlockBehaviour.Properties props) {
        super(props);
        // New anchors start inactive, and ACTIVE is set true elsewhere once a held tier is in
        // force.
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SkyAnchorBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client or for another block-entity type, so serverTick runs only on the
        // server and the cast to SkyAnchorBlockEntity always matches.
        return level.isClientSide || type != AnchorRegistry.SKY_ANCHOR_BE.get() ? null
                : (l, p, s, be) -> SkyAnchorBlockEntity.serverTick(l, p, s, (SkyAnchorBlockEntity) be);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // A negative tier marks a stack that is not a blessing shard. An empty hand passes on to
        // useWithoutItem, while any other item stops here, so it neither inserts nor takes a
        // shard.
        if (BlessingShardItem.tier(stack) < 0) { // only an empty hand takes a shard out
            return stack.isEmpty() ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                    : ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        // Insertion happens only on the server with a server player; the client answers SUCCESS
        // and leaves the decision to the server.
        if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
            // CONSUME when AnchorService accepted the shard, FAIL when it refused it.
            return AnchorService.insert(server, pos, sp, stack) ? ItemInteractionResult.CONSUME : ItemInteractionResult.FAIL;
        }
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel server) {
            ItemStack taken = AnchorService.takeHighest(server, pos);
            if (taken.isEmpty()) {
                return InteractionResult.PASS;
            }
            // When the inventory is full, the shard is dropped at the player instead of being
            // lost.
            if (!player.getInventory().add(taken)) {
                player.drop(taken, false);
            }
        }
        // On the client this reports success without knowing whether a shard was there; only the
        // server returns PASS for an empty anchor.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The anchor is registered only on the server, after the base placement logic has run.
        if (level instanceof ServerLevel server) {
            AnchorService.onPlaced(server, pos);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only a real block change counts: a state update that keeps the Sky Anchor block, such as
        // toggling ACTIVE, must not unregister the anchor or drop its shards.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server) {
            AnchorService.onRemoved(server, pos);
        }
        // super runs after the service, so the block entity still exists while AnchorService
        // handles the removal; the base call then removes it.
        super.onRemove(state, level, pos, newState, moved);
    }
}
