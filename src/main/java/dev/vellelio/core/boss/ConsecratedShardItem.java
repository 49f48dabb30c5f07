/*
 * Throwable item: each use plays the shard sound, spawns a ThrownShard that carries the stack on
 * the server, and takes one shard from the hand.
 */
package dev.vellelio.core.boss;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A consecrated shard: used, it is thrown as a {@link ThrownShard}. */
public class ConsecratedShardItem extends Item {
    public ConsecratedShardItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Played on both sides with no excluded player.
        level.playSound(null, player.getX(), player.getY(), player.getZ(), BossRegistry.SHARD.get(), SoundSource.PLAYERS, 0.5F, 1.0F);
        if (!level.isClientSide) {
            ThrownShard shard = new ThrownShard(level, player);
            // Set before the consume below, so the projectile is given the stack while it still
            // holds the shard.
            shard.setItem(stack);
            // Zero roll offset, speed 1.5 and inaccuracy 1.0, the same throw that vanilla uses for
            // snowballs and eggs.
            shard.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.5F, 1.0F);
            level.addFreshEntity(shard);
        }
        // consume leaves the stack unchanged for a player with infinite materials, as in creative
        // mode.
        stack.consume(1, player);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
