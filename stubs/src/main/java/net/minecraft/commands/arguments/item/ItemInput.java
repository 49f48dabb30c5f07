// Stand-in for Minecraft's ItemInput: an item named in a command, made into stacks.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The item of an item argument. */
public class ItemInput {
    private static final Dynamic2CommandExceptionType ERROR_STACK_TOO_BIG = new Dynamic2CommandExceptionType(
            (item, max) -> Component.translatableWithFallback("arguments.item.overstacked", "%s can only stack up to %s", item, max));

    private final Holder<Item> item;

    public ItemInput(Holder<Item> item) {
        this.item = item;
    }

    public Item getItem() {
        return item.value();
    }

    /** A stack of that many; more than the item's stack size fails unless allowed. */
    public ItemStack createItemStack(int count, boolean allowOversizedStacks) throws CommandSyntaxException {
        ItemStack stack = new ItemStack(item.value(), count);
        if (!allowOversizedStacks && count > stack.getMaxStackSize()) {
            throw ERROR_STACK_TOO_BIG.create(getItemName(), stack.getMaxStackSize());
        }
        return stack;
    }

    /** The item's id. */
    public String getItemName() {
        return item.unwrapKey().map(k -> k.location().toString()).orElse(String.valueOf(item.value()));
    }
}
