// Stand-in for Minecraft's NumberProviders: the saved form of loot numbers.
package net.minecraft.world.level.storage.loot.providers.number;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import com.mojang.serialization.MapLike;

/** A plain number is a constant; {"type": "minecraft:constant", "value"} or {"type": "minecraft:uniform", "min", "max"}. */
public final class NumberProviders {
    public static final Codec<NumberProvider> CODEC = Codec.of(new Encoder<>() {
        @Override
        public <T> DataResult<T> encode(NumberProvider input, DynamicOps<T> ops, T prefix) {
            if (input instanceof ConstantValue c) {
                return DataResult.success(ops.createFloat(c.value()));
            }
            if (input instanceof UniformGenerator u) {
                T map = ops.emptyMap();
                map = ops.mergeToMap(map, ops.createString("type"), ops.createString("minecraft:uniform")).getOrThrow();
                map = ops.mergeToMap(map, ops.createString("min"), ops.createFloat(u.min())).getOrThrow();
                return ops.mergeToMap(map, ops.createString("max"), ops.createFloat(u.max()));
            }
            return DataResult.error(() -> "Unknown number provider " + input);
        }
    }, new Decoder<>() {
        @Override
        public <T> DataResult<Pair<NumberProvider, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Number> n = ops.getNumberValue(input);
            if (n.isSuccess()) {
                return DataResult.success(Pair.of(new ConstantValue(n.getOrThrow().floatValue()), ops.empty()));
            }
            return ops.getMap(input).flatMap(map -> {
                String type = map.get("type") == null ? "minecraft:uniform"
                        : ops.getStringValue(map.get("type")).result().orElse("");
                return switch (type.contains(":") ? type : "minecraft:" + type) {
                    case "minecraft:constant" -> number(ops, map, "value").map(v -> Pair.of(new ConstantValue(v), ops.empty()));
                    case "minecraft:uniform" -> number(ops, map, "min").flatMap(min -> number(ops, map, "max")
                            .map(max -> Pair.of(new UniformGenerator(min, max), ops.empty())));
                    // Only constant and uniform are known here; Minecraft's codec also reads other
                    // registered types such as binomial and score, which this stub turns down with
                    // this error.
                    default -> DataResult.error(() -> "Unknown number provider type " + type);
                };
            });
        }
    });

    private NumberProviders() {
    }

    private static <T> DataResult<Float> number(DynamicOps<T> ops, MapLike<T> map, String key) {
        T v = map.get(key);
        return v == null ? DataResult.error(() -> "Missing " + key) : ops.getNumberValue(v).map(Number::floatValue);
    }
}
