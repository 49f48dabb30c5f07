/*
 * Declares the Wayshrine core as a horizontally facing block with a PHASE and an INTACT state,
 * backed by a WayshrineCoreBlockEntity that ticks on the server. Every decision on the server is
 * made by WayshrineService: offering a held item, examining with an empty hand, and handling
 * removal of the core. The client cannot reach the service, so it guesses item use from PHASE
 * alone. rotationOf turns FACING into the Rotation used to orient the form.
 */
package dev.vellelio.core.wayshrine;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The Wayshrine's core pillar: its phase, whether its form stands, and the way it faces,
 * which gives the form's rotation. Using an item offers it, an empty hand examines the
 * Wayshrine; the rules live in {@link WayshrineService}.
 */
public class WayshrineCoreBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * HorizontalDirectionalBlock requires a codec, so codec() returns this.
     */
    public static final MapCodec<WayshrineCoreBlock> CODEC = simpleCodec(WayshrineCoreBlock::new);
    /** Ruin, restored or lit. */
    public static final EnumProperty<WayshrinePhase> PHASE = EnumProperty.create("phase", WayshrinePhase.class);
    /** Whether the Wayshrine's form stands. */
    public static final BooleanProperty INTACT = BooleanProperty.create("intact");

    public WayshrineCoreBlock(BlockBehaviour.Properties props) {
        super(props);
        // A new core starts as a north-facing ruin with no standing form.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PHASE, WayshrinePhase.RUIN)
                .setValue(INTACT, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be listed here, or the default state set in the constructor
        // would throw.
        builder.add(FACING, PHASE, INTACT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The core faces the player. For example, a player looking north places a core facing
        // south.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    /** The form's rotation: the turn that brings north to the way the core faces. */
    public static Rotation rotationOf(BlockState state) {
        // FACING only holds horizontal directions, so the default branch covers only NORTH, the
        // form's unrotated heading.
        return switch (state.getValue(FACING)) {
            case EAST -> Rotation.CLOCKWISE_90;
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WayshrineCoreBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide || type != WayshrineRegistry.CORE_BE.get() ? null
                : (l, p, s, be) -> WayshrineCoreBlockEntity.serverTick(l, p, s, (WayshrineCoreBlockEntity) be);
    }

    /** An item on a restored core is offered; anything else falls through to examining. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        if (stack.isEmpty()) {
            // An empty hand falls through to useWithoutItem, which examines the Wayshrine.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
            // The service decides whether the item is taken. When it refuses, the click falls
            // through to examining instead.
            return WayshrineService.useWithItem(server, pos, stack, sp)
                    ? ItemInteractionResult.SUCCESS : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // On the client, the result rests only on the phase. SUCCESS ends the interaction; a pass
        // leads on to useWithoutItem.
        return state.getValue(PHASE) == WayshrinePhase.RESTORED
                ? ItemInteractionResult.SUCCESS : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
            // Examining happens only on the server. Both sides still report success, so the click
            // is consumed.
            WayshrineService.inspect(server, pos, sp);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The service is told only when the core is replaced by a different block on the server,
        // not on its own state changes such as PHASE or INTACT.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server) {
            WayshrineService.onCoreRemoved(server, pos);
        }
        // super.onRemove runs last, after the service has been told.
        super.onRemove(state, level, pos, newState, moved);
    }
}
