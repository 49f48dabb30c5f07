// Stand-in for NeoForge's DeferredBlock.
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

/** A deferred block, usable where an item is asked for. */
public class DeferredBlock<T extends Block> extends DeferredHolder<Block, T> implements ItemLike {
    protected DeferredBlock(ResourceKey<Block> key) {
        super(key);
    }

    public static <T extends Block> DeferredBlock<T> createBlock(ResourceKey<Block> key) {
        return new DeferredBlock<>(key);
    }

    public static <T extends Block> DeferredBlock<T> createBlock(net.minecraft.resources.ResourceLocation id) {
        return createBlock(ResourceKey.create(Registries.BLOCK, id));
    }

    @Override
    public Item asItem() {
        return get().asItem();
    }

    public ItemStack toStack() {
        return new ItemStack((ItemLike) this);
    }

    public ItemStack toStack(int count) {
        // A block without an item gives an empty stack here, where NeoForge's DeferredBlock throws
        // an IllegalStateException.
        return new ItemStack((ItemLike) this, count);
    }
}
