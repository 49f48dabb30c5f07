// Stand-in for DataFixerUpper's com.mojang.datafixers.util.Pair.
package com.mojang.datafixers.util;

import java.util.Objects;
import java.util.function.Function;

/**
 * Two values held together. Codecs return the decoded value with the input that remains.
 *
 * @param <F> type of the first value
 * @param <S> type of the second value
 */
public final class Pair<F, S> {
    private final F first;
    private final S second;

    /** A pair of the two given values. */
    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /** A pair of the two given values. */
    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }

    /** The first value. */
    public F getFirst() {
        return first;
    }

    /** The second value. */
    public S getSecond() {
        return second;
    }

    /** A pair whose first value is mapped through the function. */
    public <F2> Pair<F2, S> mapFirst(Function<? super F, ? extends F2> function) {
        return new Pair<>(function.apply(first), second);
    }

    /** A pair whose second value is mapped through the function. */
    public <S2> Pair<F, S2> mapSecond(Function<? super S, ? extends S2> function) {
        return new Pair<>(first, function.apply(second));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Pair<?, ?> p && Objects.equals(first, p.first) && Objects.equals(second, p.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
