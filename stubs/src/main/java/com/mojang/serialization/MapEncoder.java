// Stand-in for DataFixerUpper's com.mojang.serialization.MapEncoder.
package com.mojang.serialization;

/**
 * Writes values of type {@code A} as entries of a map.
 *
 * @param <A> the type written
 */
public interface MapEncoder<A> {
    /** Adds the entries for {@code input} to the builder. */
    <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix);
}
