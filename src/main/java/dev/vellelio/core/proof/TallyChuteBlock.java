/*
 * A block with a server-only ticking block entity that records its placer as owner and takes in
 * the items a player uses on it. On placement the placer's UUID is stored in the entity. Using a
 * stack on the block passes it to the entity's take method, and ticks are delegated to
 * TallyChuteBlockEntity.serverTick.
 */
package dev.vellelio.core.proof;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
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
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The tally chute: whoever places it owns it; items fed by hand or by pipes are counted for the
 * owner's team as far as the current Age asks for them.
 */
public class TallyChuteBlock extends Block implements EntityBlock {

    public TallyChuteBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TallyChuteBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker on the client, and none for any other block entity type, so the cast
        // to TallyChuteBlockEntity only ever runs on the chute's own type.
        return level.isClientSide || type != ProofRegistry.TALLY_CHUTE_BE.get() ? null
                : (l, p, s, be) -> TallyChuteBlockEntity.serverTick(l, p, s, (TallyChuteBlockEntity) be);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a player becomes the owner; a chute placed by some other entity, or placed on the
        // client, gets no owner set here.
        if (!level.isClientSide && placer instanceof Player player
                && level.getBlockEntity(pos) instanceof TallyChuteBlockEntity be) {
            be.setOwner(player.getUUID());
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof TallyChuteBlockEntity be)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client answers SUCCESS without touching the entity, so the hand responds at once,
        // while the server decides what is actually taken.
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        // Returns CONSUME only when take reports a positive count; when nothing is taken, the
        // interaction falls through to the default block behaviour.
        return be.take(stack) > 0 ? ItemInteractionResult.CONSUME : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
}
