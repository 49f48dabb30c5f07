// Stand-in for Minecraft's LootItem ("minecraft:item"): an entry that makes one item.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** One of an item. */
public class LootItem extends LootPoolSingletonContainer {
    final Holder<Item> item;

    LootItem(Holder<Item> item, int weight, int quality, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        super(weight, quality, conditions, functions);
        this.item = item;
    }

    @Override
    protected void createItemStack0(Consumer<ItemStack> out, LootContext context) {
        out.accept(new ItemStack(item));
    }

    @Override
    String type() {
        return "item";
    }

    /** An entry of that item. */
    public static Builder lootTableItem(ItemLike item) {
        return new Builder(item.asItem().builtInRegistryHolder());
    }

    /** Builds an item entry. */
    public static class Builder extends LootPoolSingletonContainer.Builder<Builder> {
        private final Holder<Item> item;

        Builder(Holder<Item> item) {
            this.item = item;
        }

        @Override
        public LootItem build() {
            // Conditions and functions are always empty in what this builds, whereas the game's
            // builder passes on those added with when and apply.
            return new LootItem(item, weight, quality, List.of(), List.of());
        }
    }
}
