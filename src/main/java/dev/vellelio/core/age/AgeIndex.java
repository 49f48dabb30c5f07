/*
 * Maps every item and block to the first Age whose vellelio tag lists it, and collects the set of
 * disabled items, all built from the tags bound at the moment of construction. current() rebuilds
 * the index lazily whenever CacheGeneration has moved past the generation it was built at, so
 * callers such as AgeGate need no explicit invalidation.
 */
package dev.vellelio.core.age;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Which Age every item and block belongs to, from the tags {@code vellelio:age_items/<age>},
 * {@code vellelio:age_items/disabled} and {@code vellelio:age_blocks/<age>}. The first Age listing
 * an entry wins. Rebuilt when the {@link CacheGeneration} changes.
 */
public final class AgeIndex {
    /**
     * Volatile, so a newly built index is visible to other threads; two threads may both rebuild,
     * and the last write wins, with both built from the same tags.
     */
    private static volatile AgeIndex current;

    /**
     * The CacheGeneration value this index was built at; current() compares it with the live
     * value.
     */
    private final int generation;
    private final Map<Item, AgeId> items;
    private final Set<Item> disabled;
    private final Map<Block, AgeId> blocks;

    private AgeIndex(int generation) {
        this.generation = generation;
        this.items = ages(BuiltInRegistries.ITEM, "age_items/");
        this.blocks = ages(BuiltInRegistries.BLOCK, "age_blocks/");
        // Identity set, because items are registry singletons and reference equality identifies
        // them.
        Set<Item> off = Collections.newSetFromMap(new IdentityHashMap<>());
        BuiltInRegistries.ITEM.getTag(tag(BuiltInRegistries.ITEM, "age_items/disabled"))
                .ifPresent(set -> set.forEach(h -> off.add(h.value())));
        this.disabled = off;
    }

    /** The index of the tags loaded now. */
    public static AgeIndex current() {
        AgeIndex i = current;
        int gen = CacheGeneration.get();
        // Rebuilds on first use or after a bump: if the index was built at 3 and a data reload
        // bumps the value to 4, the next call builds a new index at 4.
        if (i == null || i.generation != gen) {
            i = new AgeIndex(gen);
            current = i;
        }
        return i;
    }

    private static <T> Map<T, AgeId> ages(Registry<T> registry, String prefix) {
        Map<T, AgeId> out = new IdentityHashMap<>();
        // Ages are walked in order from Dawn, so putIfAbsent keeps the earliest one: an item
        // tagged both age_2 and age_5 maps to AGE_2.
        for (AgeId age : AgeId.all()) {
            registry.getTag(tag(registry, prefix + age.id()))
                    .ifPresent(set -> set.forEach(h -> out.putIfAbsent(h.value(), age)));
        }
        return out;
    }

    private static <T> TagKey<T> tag(Registry<T> registry, String path) {
        return TagKey.create(registry.key(), ResourceLocation.fromNamespaceAndPath("vellelio", path));
    }

    public Map<Item, AgeId> items() {
        return items;
    }

    public Map<Block, AgeId> blocks() {
        return blocks;
    }

    public Collection<Item> disabledItems() {
        return disabled;
    }

    /** The item's Age, or null when no Age tag lists it. */
    @Nullable
    public AgeId ageOf(Item item) {
        return items.get(item);
    }

    public boolean isDisabled(Item item) {
        return disabled.contains(item);
    }
}
