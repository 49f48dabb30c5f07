// Stand-in for NeoForge's SizedIngredient: an item ingredient with a count.
package net.neoforged.neoforge.common.crafting;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** An ingredient and how many items of it are called for. */
public final class SizedIngredient {
    /** The ingredient's own fields ("item" or "tag") and "count" (default 1) in one object. */
    public static final Codec<SizedIngredient> FLAT_CODEC = Codec.of(
            new Encoder<>() {
                @Override
                public <T> DataResult<T> encode(SizedIngredient input, DynamicOps<T> ops, T prefix) {
                    return Ingredient.CODEC_NONEMPTY.encodeStart(ops, input.ingredient)
                            .flatMap(m -> ops.mergeToMap(m, ops.createString("count"), ops.createInt(input.count)))
                            .flatMap(m -> ops.getMapValues(m).flatMap(entries -> {
                                Map<T, T> values = new LinkedHashMap<>();
                                entries.forEach(p -> values.put(p.getFirst(), p.getSecond()));
                                return ops.mergeToMap(prefix, values);
                            }));
                }
            },
            new Decoder<>() {
                @Override
                public <T> DataResult<Pair<SizedIngredient, T>> decode(DynamicOps<T> ops, T input) {
                    return ops.getMapValues(input).flatMap(entries -> {
                        Map<T, T> rest = new LinkedHashMap<>();
                        int[] count = {1};
                        DataResult<?>[] bad = {null};
                        entries.forEach(p -> {
                            if ("count".equals(ops.getStringValue(p.getFirst()).result().orElse(null))) {
                                DataResult<Number> n = ops.getNumberValue(p.getSecond());
                                if (n.result().isPresent() && n.result().get().intValue() > 0) {
                                    count[0] = n.result().get().intValue();
                                } else {
                                    bad[0] = DataResult.error(() -> "count must be a positive number: " + p.getSecond());
                                }
                            } else {
                                rest.put(p.getFirst(), p.getSecond());
                            }
                        });
                        if (bad[0] != null) {
                            return DataResult.error(() -> "count must be a positive number");
                        }
                        return Ingredient.CODEC_NONEMPTY.parse(ops, ops.createMap(rest))
                                .map(ing -> Pair.of(new SizedIngredient(ing, count[0]), input));
                    });
                }
            });

    public static final StreamCodec<RegistryFriendlyByteBuf, SizedIngredient> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, SizedIngredient::ingredient,
            ByteBufCodecs.VAR_INT, SizedIngredient::count,
            SizedIngredient::new);

    /**
     * NeoForge's own SizedIngredient also provides a nested codec and helpers such as the of
     * factories and getItems. This stub carries only the flat and stream codecs, the two fields,
     * test and toString.
     */
    private final Ingredient ingredient;
    private final int count;

    public SizedIngredient(Ingredient ingredient, int count) {
        if (count <= 0) {
            throw new IllegalArgumentException("Size must be positive");
        }
        this.ingredient = ingredient;
        this.count = count;
    }

    public Ingredient ingredient() {
        return ingredient;
    }

    public int count() {
        return count;
    }

    /** Whether the stack matches and holds at least the count. */
    public boolean test(ItemStack stack) {
        return ingredient.test(stack) && stack.getCount() >= count;
    }

    @Override
    public String toString() {
        return count + "x " + ingredient;
    }
}
