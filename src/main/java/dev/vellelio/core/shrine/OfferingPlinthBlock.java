/*
 * Handles player use and removal of the offering plinth block, while the item itself lives in its
 * OfferingPlinthBlockEntity. useItemOn lays one item from the held stack on an empty plinth once
 * ShrineService.offeringRefusal finds no objection, and useWithoutItem hands a plain offering back
 * to the player. Both act only on the server and still report success on the client. onRemove
 * drops whatever the plinth holds on top of it, then tells ShrineService the plinth is gone.
 */
package dev.vellelio.core.shrine;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * An offering plinth: use with the current tier's offering lays one on it (another item is refused), an
 * empty hand takes a plain offering back. Breaking it drops what it holds, and a relic on it is forgotten.
 */
public class OfferingPlinthBlock extends Block implements EntityBlock {

    public OfferingPlinthBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OfferingPlinthBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // The pattern variable be is usable below only because this branch returns whenever the
        // block entity is missing or the plinth already holds something.
        if (!(level.getBlockEntity(pos) instanceof OfferingPlinthBlockEntity be) || !be.item().isEmpty()) {
            // Only an empty hand goes on to take the offering back.
            return stack.isEmpty() ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                    : ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        // The refusal check and the placement run only on the server; the client falls through to
        // the success result below.
        if (level instanceof ServerLevel server) {
            Optional<Component> no = ShrineService.offeringRefusal(server.getServer(), stack);
            if (no.isPresent()) {
                player.displayClientMessage(no.get(), true);
                level.playSound(null, pos, ShrineRegistry.REFUSED.get(), SoundSource.BLOCKS, 0.6F, 1.2F);
            } else if (be.place(stack)) {
                // Reads the plinth's item after place has split one off the stack, so the message
                // names the offered item rather than the rest of the held stack.
                player.displayClientMessage(ShrineService.msg("vellelio.shrine.offered", be.item().getHoverName()), true);
                level.playSound(null, pos, ShrineRegistry.ACCEPTED.get(), SoundSource.BLOCKS, 0.6F, 1.3F);
            }
        }
        // Returned even after a refusal, so the use is spent either way: SUCCESS on the client,
        // CONSUME on the server.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // An empty plinth passes, leaving the click to other handling.
        if (!(level.getBlockEntity(pos) instanceof OfferingPlinthBlockEntity be) || be.item().isEmpty()) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // take would also refuse a relic; checking here first lets the player be told why
            // nothing came back.
            if (be.isRelic()) {
                player.displayClientMessage(ShrineService.msg("vellelio.shrine.plinth.relic"), true);
            } else {
                ItemStack taken = be.take();
                // Drops the item at the player when the inventory has no room for it.
                if (!player.getInventory().add(taken)) {
                    player.drop(taken, false);
                }
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Skipped when only the plinth's own state changes, and on the client.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server) {
            if (level.getBlockEntity(pos) instanceof OfferingPlinthBlockEntity be && !be.item().isEmpty()) {
                // The offset puts the drop at the centre of the block's top face; removeItem also
                // clears any relic mark.
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, be.removeItem());
            }
            // Called whether or not the plinth held anything.
            ShrineService.onPlinthRemoved(server, pos);
        }
        // The base method, which clears the block entity, runs last so the item can still be read
        // above.
        super.onRemove(state, level, pos, newState, moved);
    }
}
