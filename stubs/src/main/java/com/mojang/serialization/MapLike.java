// Stand-in for DataFixerUpper's com.mojang.serialization.MapLike.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.stream.Stream;

/**
 * Read access to a map in some format: what record codecs decode their fields from.
 *
 * @param <T> the format's value type
 */
public interface MapLike<T> {
    /** The value under the key, or null. */
    T get(T key);

    /** The value under the string key, or null. */
    T get(String key);

    /** All entries. */
    Stream<Pair<T, T>> entries();

    /** A view of a Java map whose keys are the format's strings. */
    static <T> MapLike<T> forMap(Map<T, T> map, DynamicOps<T> ops) {
        return new MapLike<>() {
            @Override
            public T get(T key) {
                return map.get(key);
            }

            @Override
            public T get(String key) {
                return map.get(ops.createString(key));
            }

            @Override
            public Stream<Pair<T, T>> entries() {
                return map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()));
            }

            @Override
            public String toString() {
                // DataFixerUpper gives MapLike[{k=v}]; this stub omits the brackets.
                return "MapLike" + map;
            }
        };
    }
}
