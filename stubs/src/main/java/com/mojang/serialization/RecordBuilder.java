// Stand-in for DataFixerUpper's com.mojang.serialization.RecordBuilder.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the fields a record codec encodes, and the errors met, then builds the map.
 *
 * @param <T> the format's value type
 */
public interface RecordBuilder<T> {
    /** The format being written. */
    DynamicOps<T> ops();

    /** Adds an entry. */
    RecordBuilder<T> add(T key, T value);

    /** Adds an entry, or records the value's error. */
    RecordBuilder<T> add(T key, DataResult<T> value);

    /** Adds an entry, or records the key's or value's error. */
    RecordBuilder<T> add(DataResult<T> key, DataResult<T> value);

    /** Records the result's error, if any. */
    RecordBuilder<T> withErrorsFrom(DataResult<?> result);

    /** Builds the map, merged into {@code prefix} (the format's empty value for a new map). */
    DataResult<T> build(T prefix);

    /** Adds an entry under a string key. */
    default RecordBuilder<T> add(String key, T value) {
        return add(ops().createString(key), value);
    }

    /** Adds an entry under a string key, or records the value's error. */
    default RecordBuilder<T> add(String key, DataResult<T> value) {
        return add(ops().createString(key), value);
    }

    /** Builds the map into a prefix that may itself have failed. */
    default DataResult<T> build(DataResult<T> prefix) {
        return prefix.flatMap(this::build);
    }

    /**
     * The plain builder: entries kept in order in a Java map, handed to
     * {@link DynamicOps#mergeToMap(Object, Map)} at the end.
     */
    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<T, T> entries = new LinkedHashMap<>();
        private final List<String> errors = new ArrayList<>();

        /** An empty builder for the format. */
        public MapBuilder(DynamicOps<T> ops) {
            this.ops = ops;
        }

        @Override
        public DynamicOps<T> ops() {
            return ops;
        }

        @Override
        public RecordBuilder<T> add(T key, T value) {
            entries.put(key, value);
            return this;
        }

        @Override
        public RecordBuilder<T> add(T key, DataResult<T> value) {
            value.ifSuccess(v -> entries.put(key, v)).ifError(e -> errors.add(e.message()));
            return this;
        }

        @Override
        public RecordBuilder<T> add(DataResult<T> key, DataResult<T> value) {
            key.ifSuccess(k -> add(k, value)).ifError(e -> errors.add(e.message()));
            return this;
        }

        @Override
        public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
            result.ifError(e -> errors.add(e.message()));
            return this;
        }

        @Override
        public DataResult<T> build(T prefix) {
            DataResult<T> built = ops.mergeToMap(prefix, entries);
            if (errors.isEmpty()) {
                return built;
            }
            String message = String.join("; ", errors);
            return built.result().map(t -> DataResult.error(() -> message, t))
                    .orElseGet(() -> DataResult.error(() -> message));
        }
    }
}
