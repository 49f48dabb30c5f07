package dev.vellelio.core.sky;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

/** A bucket of Aurora Light. The light has no block, so it is not poured out: it goes into tanks only. */
public class AuroraLightBucketItem extends BucketItem {
    public AuroraLightBucketItem(Fluid fluid, Properties props) {
        super(fluid, props);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }
}
