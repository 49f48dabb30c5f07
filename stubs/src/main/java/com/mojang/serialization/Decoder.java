// Stand-in for DataFixerUpper's com.mojang.serialization.Decoder.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

/**
 * Reads values of type {@code A} from any format.
 *
 * @param <A> the type read
 */
public interface Decoder<A> {
    /** Reads a value from {@code input}; the pair also holds the input that remains. */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    /** Reads a value from {@code input}. */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }
}
