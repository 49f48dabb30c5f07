package dev.vellelio.core.wayshrine;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.Block;

/**
 * The Wayshrine Stone item. The stack carries its origin on a data
 * component and its kind as a block-state property, so the placed block
 * keeps the kind.
 */
public final class WayshrineStoneItem extends BlockItem {

    public WayshrineStoneItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /** A stone of the given kind, pointing back at the Wayshrine it came from. */
    public static ItemStack of(String type, BlockPos pos) {
        ItemStack s = new ItemStack(WayshrineRegistry.STONE_ITEM.get());
        // The BLOCK_STATE component carries KIND onto the placed block, so the block takes the
        // stone's kind.
        s.set(DataComponents.BLOCK_STATE,
                BlockItemStateProperties.EMPTY.with(WayshrineStoneBlock.KIND, WayshrineKind.byType(type)));
        // Stored immutable so a mutable position passed in cannot change the origin afterwards.
        s.set(WayshrineRegistry.ORIGIN.get(), new WayshrineOrigin(type, pos.immutable()));
        return s;
    }

    /** The kind of a stone: its origin component, else its block state. */
    public static String typeOf(ItemStack stack) {
        // The origin component wins: if it and the block state disagree, the origin's type is
        // returned.
        WayshrineOrigin o = stack.get(WayshrineRegistry.ORIGIN.get());
        if (o != null) {
            return o.type();
        }
        var state = stack.get(DataComponents.BLOCK_STATE);
        WayshrineKind k = state == null ? null : state.get(WayshrineStoneBlock.KIND);
        // A stack with neither component, or a state without KIND, counts as a forest ring.
        return (k == null ? WayshrineKind.FOREST_RING : k).id();
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("item.vellelio.wayshrine_stone.from",
                WayshrineService.typeName(typeOf(stack))).withStyle(ChatFormatting.GRAY));
    }

}
