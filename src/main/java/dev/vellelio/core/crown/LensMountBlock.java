/*
 * Defines the lens mount block, which holds at most one lens and keeps a block entity of its own.
 * The blockstate carries the lens index, the swung-in flag and a horizontal facing. Using a lens
 * item on an empty mount stores it, and using an empty hand takes it back. Redstone changes set
 * the entity's powered flag. After each of these changes on the server, CrownService.mountChanged
 * is called with the mount's position. Breaking the block drops any lens it still holds.
 */
package dev.vellelio.core.crown;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A lens mount of the Lens Crown. Holds one lens, swung in by redstone (or by command); a lens
 * goes in by use, an empty hand takes it out. A change tells the anvil it serves.
 */
public class LensMountBlock extends Block implements EntityBlock {
    /** The lens held, 0..8; 9 = none. */
    public static final IntegerProperty LENS = IntegerProperty.create("lens", 0, 9);
    /** The lens is fully swung in. */
    public static final BooleanProperty IN = BooleanProperty.create("in");
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public LensMountBlock(BlockBehaviour.Properties props) {
        super(props);
        // A fresh mount starts with LENS at 9 (no lens), swung out and facing north; placement
        // then replaces the facing.
        registerDefaultState(stateDefinition.any().setValue(LENS, 9).setValue(IN, false).setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LENS, IN, FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Turns the mount's front toward the placing player: a player looking east places a mount
        // facing west.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LensMountBlockEntity(pos, state);
    }

    /**
     * The ticker is given on the client too, so LensMountBlockEntity.tick runs on both sides. Any
     * other block entity type gets null and is not ticked.
     */
    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Both sides: the client animates the swing.
        return type != CrownRegistry.LENS_MOUNT_BE.get() ? null : (l, p, s, be) -> ((LensMountBlockEntity) be).tick();
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // This guard falls through when the item is not a LensItem, the block entity is missing,
        // or the mount already holds a lens.
        if (!(stack.getItem() instanceof LensItem) || !(level.getBlockEntity(pos) instanceof LensMountBlockEntity be)
                || !be.lens().isEmpty()) {
            // Only an empty hand goes on to take the lens out.
            return stack.isEmpty() ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                    : ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        // Only the server changes the mount. The client still reports success, so the hand swings
        // without waiting for the server.
        if (level instanceof ServerLevel server) {
            be.setLens(stack);
            // One item is used up, since the mount holds a single lens. The consume call leaves
            // the stack alone for players in creative mode.
            stack.consume(1, player);
            CrownService.mountChanged(server, pos);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Reached when the hand is empty, or when useItemOn passed on with an empty stack. With no
     * block entity, or an empty mount, the use passes on.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof LensMountBlockEntity be) || be.lens().isEmpty()) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel server) {
            ItemStack lens = be.takeLens();
            // If the inventory has no room, the lens drops at the player's feet rather than being
            // lost.
            if (!player.getInventory().add(lens)) {
                player.drop(lens, false);
            }
            CrownService.mountChanged(server, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Runs on every neighbour update, not only when the power level changes. The powered flag is
     * set again each time, and the crown is told each time as well.
     */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos from, boolean moved) {
        if (level instanceof ServerLevel server && level.getBlockEntity(pos) instanceof LensMountBlockEntity be) {
            be.setPowered(level.hasNeighborSignal(pos));
            CrownService.mountChanged(server, pos);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only runs when the block itself is replaced, not on a change to one of its own
        // properties. The lens must be taken before super.onRemove, because that call removes the
        // block entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof LensMountBlockEntity be) {
            ItemStack lens = be.drainForRemoval();
            if (!lens.isEmpty()) {
                // The lens drops from the centre of the block.
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, lens);
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
