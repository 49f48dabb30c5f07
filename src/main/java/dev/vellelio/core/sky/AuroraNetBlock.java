/*
 * Declares the Aurora Net as a block with one boolean state, CATCHING (false by default), backed
 * by an AuroraNetBlockEntity. On the server the ticker hands each tick to the entity's serverTick.
 * Using the block with an empty hand shows the player a gauge built from the entity's reason,
 * fluid amount and minimum height. The block never changes CATCHING itself.
 */
package dev.vellelio.core.sky;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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

/** The Aurora Net: CATCHING while it fills its tank under an aurora. */
public class AuroraNetBlock extends Block implements EntityBlock {
    public static final BooleanProperty CATCHING = BooleanProperty.create("catching");

    public AuroraNetBlock(BlockBehaviour.Properties props) {
        super(props);
        // CATCHING must be registered in createBlockStateDefinition before this runs; setting a
        // property the state definition lacks throws.
        registerDefaultState(stateDefinition.any().setValue(CATCHING, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CATCHING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AuroraNetBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is given on the client or for any other block entity type, so the casts in the
        // lambda to AuroraNetBlockEntity and ServerLevel always hold.
        return level.isClientSide || type != HarvestRegistry.AURORA_NET_BE.get() ? null
                : (l, p, s, be) -> ((AuroraNetBlockEntity) be).serverTick((ServerLevel) l);
    }

    /** Use reads the net's gauge: why it catches or not, its tank, the height nets need. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof AuroraNetBlockEntity be) {
            // Passing true shows the message on the action bar instead of in chat. The arguments
            // fill the translation's placeholders in this order: reason name, tank amount, minimum
            // height.
            player.displayClientMessage(Component.translatable("vellelio.aurora_net.gauge", be.reason().name(),
                    be.fluid().getAmount(), be.minY()), true);
        }
        // Both sides report success even when no entity is found, so the click is consumed and
        // goes no further.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
