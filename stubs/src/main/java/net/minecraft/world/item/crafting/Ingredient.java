// Stand-in for Minecraft's Ingredient: a test on item stacks by items and item tags.
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/**
 * Items and item tags a stack may be. Saved as {@code {"item": id}}, {@code {"tag": id}}, or a
 * list of those; the empty ingredient (a list of none) matches only the empty stack.
 */
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    /** One value: an item or a tag. */
    private static final Codec<Value> VALUE_CODEC = Codec.of(new Encoder<>() {
        @Override
        public <T> DataResult<T> encode(Value value, DynamicOps<T> ops, T prefix) {
            T map = value.tag != null
                    ? ops.mergeToMap(ops.emptyMap(), ops.createString("tag"), ops.createString(value.tag.location().toString())).getOrThrow()
                    : ops.mergeToMap(ops.emptyMap(), ops.createString("item"),
                            ops.createString(String.valueOf(BuiltInRegistries.ITEM.getKey(value.item.getItem())))).getOrThrow();
            return DataResult.success(map);
        }
    }, new Decoder<>() {
        @Override
        public <T> DataResult<Pair<Value, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                T item = map.get("item");
                T tag = map.get("tag");
                if (item != null && tag != null) {
                    return DataResult.error(() -> "An ingredient entry is either a tag or an item, not both");
                }
                if (tag != null) {
                    return ResourceLocation.CODEC.parse(ops, tag)
                            .map(id -> Pair.of(new Value(null, TagKey.create(Registries.ITEM, id)), ops.empty()));
                }
                if (item != null) {
                    return ResourceLocation.CODEC.parse(ops, item).flatMap(id -> {
                        Item it = BuiltInRegistries.ITEM.get(id);
                        return it == null || it == Items.AIR || !BuiltInRegistries.ITEM.containsKey(id)
                                ? DataResult.<Pair<Value, T>>error(() -> "Unknown item '" + id + "'")
                                : DataResult.success(Pair.of(new Value(new ItemStack(it), null), ops.empty()));
                    });
                }
                // Entries that carry a NeoForge "type" (custom ingredients such as
                // neoforge:compound) end here as errors, whereas NeoForge decodes them.
                return DataResult.error(() -> "An ingredient entry needs either a tag or an item");
            });
        }
    });

    /** Any ingredient, the empty one included. */
    public static final Codec<Ingredient> CODEC = codec(true);
    /** A non-empty ingredient. */
    public static final Codec<Ingredient> CODEC_NONEMPTY = codec(false);
    /**
     * Sends the ingredient in its JSON form, tags included, where the game sends the resolved item
     * stacks.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    private final List<Value> values;

    private Ingredient(List<Value> values) {
        this.values = values;
    }

    private static Codec<Ingredient> codec(boolean allowEmpty) {
        Codec<List<Value>> list = VALUE_CODEC.listOf();
        return Codec.of(new Encoder<>() {
            @Override
            public <T> DataResult<T> encode(Ingredient input, DynamicOps<T> ops, T prefix) {
                if (input.values.size() == 1) {
                    return VALUE_CODEC.encode(input.values.get(0), ops, prefix);
                }
                if (input.values.isEmpty() && !allowEmpty) {
                    return DataResult.error(() -> "Item array cannot be empty, at least one item must be defined");
                }
                return list.encode(input.values, ops, prefix);
            }
        }, new Decoder<>() {
            @Override
            public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
                if (ops.getStream(input).result().isPresent()) {
                    return list.decode(ops, input).flatMap(p -> p.getFirst().isEmpty() && !allowEmpty
                            ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined")
                            : DataResult.success(Pair.of(new Ingredient(List.copyOf(p.getFirst())), ops.empty())));
                }
                return VALUE_CODEC.decode(ops, input).map(p -> Pair.of(new Ingredient(List.of(p.getFirst())), ops.empty()));
            }
        });
    }

    public static Ingredient of() {
        return EMPTY;
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new));
    }

    public static Ingredient of(ItemStack... stacks) {
        return of(Arrays.stream(stacks));
    }

    public static Ingredient of(Stream<ItemStack> stacks) {
        List<Value> values = stacks.filter(s -> !s.isEmpty()).map(s -> new Value(s, null)).toList();
        return values.isEmpty() ? EMPTY : new Ingredient(values);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(new Value(null, tag)));
    }

    /** The stacks that match: the items, then the members of the tags (as currently bound). */
    public ItemStack[] getItems() {
        // The game builds its array once and keeps it; this stub rebuilds the list on each call,
        // so the result reflects the tags as they are bound at that moment.
        Set<Item> seen = new LinkedHashSet<>();
        List<ItemStack> out = new ArrayList<>();
        for (Value v : values) {
            if (v.item != null) {
                if (seen.add(v.item.getItem())) {
                    out.add(v.item.copy());
                }
            } else {
                for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(v.tag)) {
                    if (seen.add(h.value())) {
                        out.add(new ItemStack(h));
                    }
                }
            }
        }
        return out.toArray(ItemStack[]::new);
    }

    /** The empty ingredient takes only the empty stack; others take a stack of one of their items or tags. */
    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (values.isEmpty()) {
            return stack.isEmpty();
        }
        for (Value v : values) {
            if (v.item != null ? stack.is(v.item.getItem()) : stack.is(v.tag)) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Ingredient i && i.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }

    /** An item or a tag. */
    private record Value(@Nullable ItemStack item, @Nullable TagKey<Item> tag) {
        @Override
        public boolean equals(Object o) {
            // Item entries compare by item alone here; the game's item value also compares the
            // stack count.
            return o instanceof Value v && (tag != null ? tag.equals(v.tag) : v.item != null && v.item.is(item.getItem()));
        }

        @Override
        public int hashCode() {
            return tag != null ? tag.hashCode() : item.getItem().hashCode();
        }

        @Override
        public String toString() {
            return tag != null ? "#" + tag.location() : String.valueOf(item.getItem());
        }
    }
}
