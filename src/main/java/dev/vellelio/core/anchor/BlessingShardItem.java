package dev.vellelio.core.anchor;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A Blessing Shard. The item is generic — one registry entry, the tier carried in
 * {@link AnchorRegistry#TIER} data — but each tier gets its own name.
 */
public final class BlessingShardItem extends Item {
    public BlessingShardItem(Properties properties) {
        super(properties);
    }

    public static ItemStack of(int tier) {
        ItemStack stack = new ItemStack(AnchorRegistry.BLESSING_SHARD.get());
        // Tier is clamped to 0..8, e.g. of(12) gives tier 8 and of(-3) gives tier 0.
        stack.set(AnchorRegistry.TIER.get(), Math.max(0, Math.min(8, tier)));
        return stack;
    }

    /** Tier carried by the stack, or {@code -1} for anything that isn't one. */
    public static int tier(ItemStack stack) {
        if (!(stack.getItem() instanceof BlessingShardItem)) return -1;
        Integer data = stack.get(AnchorRegistry.TIER.get());
        // A shard with no TIER data counts as tier 0, not -1.
        return data == null ? 0 : data;
    }

    public static String nameKey(int tier) {
        // No clamping happens here, so the key uses whatever tier is passed in.
        return "item.vellelio.blessing_shard.tier_" + tier;
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.translatable(nameKey(tier(stack)));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.translatable("item.vellelio.blessing_shard.tooltip").withStyle(ChatFormatting.GRAY));
    }
}
