// Stand-in for Minecraft's TagEntry ("minecraft:tag"): an entry of the items of a tag.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Every item of the tag, or (expanded) one of them chosen like separate entries. */
public class TagEntry extends LootPoolSingletonContainer {
    final TagKey<Item> tag;
    final boolean expand;

    TagEntry(TagKey<Item> tag, boolean expand, int weight, int quality, List<LootItemCondition> conditions,
             List<LootItemFunction> functions) {
        super(weight, quality, conditions, functions);
        this.tag = tag;
        this.expand = expand;
    }

    @Override
    protected void createItemStack0(Consumer<ItemStack> out, LootContext context) {
        BuiltInRegistries.ITEM.getTagOrEmpty(tag).forEach(h -> out.accept(new ItemStack(h)));
    }

    @Override
    public boolean expand(LootContext context, Consumer<LootPoolEntry> out) {
        if (!expand) {
            return super.expand(context, out);
        }
        if (!canRun(context)) {
            return false;
        }
        boolean any = false;
        for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) {
            any = true;
            out.accept(new LootPoolEntry() {
                @Override
                public int getWeight(float luck) {
                    return TagEntry.this.getWeight(luck);
                }

                @Override
                public void createItemStack(Consumer<ItemStack> sink, LootContext ctx) {
                    ItemStack s = new ItemStack(h);
                    for (LootItemFunction f : functions) {
                        s = f.apply(s, ctx);
                    }
                    sink.accept(s);
                }
            });
        }
        return any;
    }

    @Override
    String type() {
        return "tag";
    }
}
