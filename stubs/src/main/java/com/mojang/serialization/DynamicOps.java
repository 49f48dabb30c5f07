// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A data format that codecs read and write: how to make and take apart numbers, strings, lists
 * and maps of the format's value type ({@link JsonOps} for Gson trees, {@code NbtOps} for NBT).
 *
 * @param <T> the format's value type
 */
public interface DynamicOps<T> {
    /** The format's empty value: the prefix a fresh encoding starts from. */
    T empty();

    /** A number value. */
    T createNumeric(Number number);

    /** A string value. */
    T createString(String value);

    /** The number held by the value, or an error. */
    DataResult<Number> getNumberValue(T input);

    /** The string held by the value, or an error. */
    DataResult<String> getStringValue(T input);

    /** A list of the given values. */
    T createList(Stream<T> input);

    /** The elements of a list value, or an error. */
    DataResult<Stream<T>> getStream(T input);

    /** A map of the given entries; keys are string values. */
    T createMap(Stream<Pair<T, T>> map);

    /** The entries of a map value, or an error. */
    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    /** The list with one more value ({@code list} may be the empty value). */
    DataResult<T> mergeToList(T list, T value);

    /** The map with one more entry ({@code map} may be the empty value). */
    DataResult<T> mergeToMap(T map, T key, T value);

    /** An empty map. */
    default T emptyMap() {
        return createMap(Stream.empty());
    }

    /** An empty list. */
    default T emptyList() {
        return createList(Stream.empty());
    }

    /** A byte value. */
    default T createByte(byte value) {
        return createNumeric(value);
    }

    /** A short value. */
    default T createShort(short value) {
        return createNumeric(value);
    }

    /** An int value. */
    default T createInt(int value) {
        return createNumeric(value);
    }

    /** A long value. */
    default T createLong(long value) {
        return createNumeric(value);
    }

    /** A float value. */
    default T createFloat(float value) {
        return createNumeric(value);
    }

    /** A double value. */
    default T createDouble(double value) {
        return createNumeric(value);
    }

    /** A boolean value (a byte 1 or 0 unless the format has booleans). */
    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    /** The boolean held by the value (a number other than 0 is true), or an error. */
    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    /** The number held by the value, or {@code defaultValue}. */
    default Number getNumberValue(T input, Number defaultValue) {
        return getNumberValue(input).result().orElse(defaultValue);
    }

    /** A map of the given entries. */
    default T createMap(Map<T, T> map) {
        return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
    }

    /** A map value seen as a {@link MapLike}, or an error. */
    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).map(entries -> {
            Map<T, T> map = entries.collect(Collectors.toMap(Pair::getFirst, Pair::getSecond,
                    (a, b) -> b, LinkedHashMap::new));
            return MapLike.forMap(map, this);
        });
    }

    /** The map with the given entries added ({@code map} may be the empty value). */
    default DataResult<T> mergeToMap(T map, Map<T, T> values) {
        if (map == null || map.equals(empty())) {
            return DataResult.success(createMap(values));
        }
        return getMapValues(map).map(entries -> {
            Map<T, T> merged = new LinkedHashMap<>();
            entries.forEach(p -> merged.put(p.getFirst(), p.getSecond()));
            merged.putAll(values);
            return createMap(merged);
        });
    }

    /** A builder for a map value, as record codecs use. */
    default RecordBuilder<T> mapBuilder() {
        return new RecordBuilder.MapBuilder<>(this);
    }
}
