/*
 * Defines the shrine heart block, whose state carries LIT and AWAKENED for its light and look,
 * while all rules run in ShrineService. On the server, the ticker forwards each tick to
 * ShrineHeartBlockEntity.serverTick, and an empty-hand use passes the player to
 * ShrineService.pray. Placement and removal notify ShrineService with the heart's position, so it
 * can track where the heart stands.
 */
package dev.vellelio.core.shrine;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The shrine heart. Use with an empty hand prays; the rings, the draw and the awakening are run by
 * {@link ShrineService} from the block entity's tick.
 */
public class ShrineHeartBlock extends Block implements EntityBlock {
    /** Burning: the rings of the awakened tiers stand and at least one tier is awake. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    /** Awakened tiers, 0..9. */
    public static final IntegerProperty AWAKENED = IntegerProperty.create("awakened", 0, 9);

    public ShrineHeartBlock(BlockBehaviour.Properties props) {
        super(props);
        // Starts unlit with no tier awakened; both properties must be the ones added in
        // createBlockStateDefinition, or setValue fails.
        registerDefaultState(stateDefinition.any().setValue(LIT, false).setValue(AWAKENED, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT, AWAKENED);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShrineHeartBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client and none for another block entity type, which is what makes the
        // cast in the lambda hold.
        return level.isClientSide || type != ShrineRegistry.SHRINE_HEART_BE.get() ? null
                : (l, p, s, be) -> ShrineHeartBlockEntity.serverTick(l, p, s, (ShrineHeartBlockEntity) be);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only a server player on a server level prays; the client still gets SUCCESS, so the hand
        // swings.
        if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
            ShrineService.pray(server, pos, sp);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // setPlacedBy runs only when an entity places the block, not when it is set directly in
        // the level.
        if (level instanceof ServerLevel server) {
            ShrineService.onHeartPlaced(server, pos);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Skipped when only LIT or AWAKENED changes, since the block stays the same, and on the
        // client.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server) {
            ShrineService.onHeartRemoved(server, pos);
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
