// Stand-in for DataFixerUpper's com.mojang.serialization.MapDecoder.
package com.mojang.serialization;

/**
 * Reads values of type {@code A} from the entries of a map.
 *
 * @param <A> the type read
 */
public interface MapDecoder<A> {
    /** Reads a value from the map's entries. */
    <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);
}
