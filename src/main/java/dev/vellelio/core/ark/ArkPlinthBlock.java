/*
 * A plain block that forwards player use to ArkService on the server: a held item is offered to
 * the island, and an empty hand asks for the island's status. The client only reports success,
 * because every decision is made on the server.
 */
package dev.vellelio.core.ark;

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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** An Ark plinth of The Origin: items are offered to its island by use; an empty hand asks for its status. */
public class ArkPlinthBlock extends Block {
    public ArkPlinthBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
            // Use.PASS falls through to useWithoutItem, so an item the plinth does not want shows
            // the status just as an empty hand would; any other outcome consumes the interaction.
            return ArkService.useWithItem(server, pos, sp, stack) == ArkService.Use.PASS
                    ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION : ItemInteractionResult.CONSUME;
        }
        // On the client this is SUCCESS without asking the service.
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
            ArkService.useEmptyHand(server, pos, sp);
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
