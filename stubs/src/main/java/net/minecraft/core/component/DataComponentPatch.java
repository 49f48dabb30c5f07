// Stand-in for Minecraft's DataComponentPatch: the changes of a stack's components against its item's defaults.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Component changes: a value set, or a removal (an empty Optional). Saved as a map from the
 * component's id to its value; a removal is written {@code "!id": {}}.
 */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    /** The saved form; components without a codec are not written. */
    public static final Codec<DataComponentPatch> CODEC = Codec.of(new Encoder<>() {
        @Override
        public <T> DataResult<T> encode(DataComponentPatch patch, DynamicOps<T> ops, T prefix) {
            T result = prefix.equals(ops.empty()) ? ops.emptyMap() : prefix;
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.map.entrySet()) {
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
                if (id == null || e.getKey().isTransient()) {
                    continue;
                }
                DataResult<T> value = e.getValue().isEmpty() ? DataResult.success(ops.emptyMap())
                        : encodeValue(e.getKey(), e.getValue().get(), ops);
                if (value.isError()) {
                    return DataResult.error(() -> id + ": " + value.error().get().message());
                }
                String key = e.getValue().isEmpty() ? "!" + id : id.toString();
                DataResult<T> merged = ops.mergeToMap(result, ops.createString(key), value.getOrThrow());
                if (merged.isError()) {
                    return merged;
                }
                result = merged.getOrThrow();
            }
            return DataResult.success(result);
        }
    }, new Decoder<>() {
        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(stream -> {
                Map<DataComponentType<?>, Optional<?>> out = new IdentityHashMap<>();
                List<String> errors = new ArrayList<>();
                stream.forEach(p -> {
                    String key = ops.getStringValue(p.getFirst()).result().orElse("");
                    boolean removed = key.startsWith("!");
                    ResourceLocation id = ResourceLocation.tryParse(removed ? key.substring(1) : key);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
                    if (type == null || type.codec() == null) {
                        errors.add("No component with type: '" + key + "'");
                    } else if (removed) {
                        out.put(type, Optional.empty());
                    } else {
                        DataResult<?> value = type.codec().parse(ops, p.getSecond());
                        value.ifError(e -> errors.add(key + ": " + e.message()));
                        value.result().ifPresent(v -> out.put(type, Optional.of(v)));
                    }
                });
                return errors.isEmpty() ? DataResult.success(Pair.of(new DataComponentPatch(out), ops.empty()))
                        : DataResult.error(() -> String.join("; ", errors));
            });
        }
    });

    private final Map<DataComponentType<?>, Optional<?>> map;

    private DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = map;
    }

    @SuppressWarnings("unchecked")
    private static <V, T> DataResult<T> encodeValue(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
        return type.codec().encodeStart(ops, (V) value);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The change of that component: null if unchanged, empty if removed. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) {
        return (Optional<? extends T>) map.get(type);
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return Collections.unmodifiableMap(map).entrySet();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch p && p.map.equals(map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return map.toString();
    }

    /** Collects changes. */
    public static class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new IdentityHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            map.put(type, Optional.of(value));
            return this;
        }

        public <T> Builder remove(DataComponentType<T> type) {
            map.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() {
            return map.isEmpty() ? EMPTY : new DataComponentPatch(new IdentityHashMap<>(map));
        }
    }
}
