// Stand-in for DataFixerUpper's com.mojang.serialization.Encoder.
package com.mojang.serialization;

/**
 * Writes values of type {@code A} into any format.
 *
 * @param <A> the type written
 */
public interface Encoder<A> {
    /** Writes {@code input} into {@code prefix} (the format's empty value for a fresh one). */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    /** Writes {@code input} as a fresh value of the format. */
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }
}
