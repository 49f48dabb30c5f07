// Stand-in for Minecraft's ItemCost: what a merchant asks for.
package net.minecraft.world.item.trading;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** An item and a count a trade costs. */
public record ItemCost(Holder<net.minecraft.world.item.Item> item, int count) {
    public ItemCost(ItemLike item, int count) {
        this(item.asItem().builtInRegistryHolder(), count);
    }

    public ItemCost(ItemLike item) {
        this(item, 1);
    }

    public ItemStack itemStack() {
        return new ItemStack(item.value(), count);
    }
}
