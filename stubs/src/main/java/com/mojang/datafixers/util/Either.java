// Stand-in for DataFixerUpper's com.mojang.datafixers.util.Either.
package com.mojang.datafixers.util;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * One value of one of two types: a left or a right.
 *
 * @param <L> type of the left value
 * @param <R> type of the right value
 */
public final class Either<L, R> {
    private final L left;
    private final R right;
    private final boolean isLeft;

    private Either(L left, R right, boolean isLeft) {
        this.left = left;
        this.right = right;
        this.isLeft = isLeft;
    }

    /** An Either holding a left value. */
    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null, true);
    }

    /** An Either holding a right value. */
    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, value, false);
    }

    /** The left value, if this is a left. */
    public Optional<L> left() {
        return isLeft ? Optional.of(left) : Optional.empty();
    }

    /** The right value, if this is a right. */
    public Optional<R> right() {
        return isLeft ? Optional.empty() : Optional.of(right);
    }

    /** Maps whichever value is held to a common type. */
    public <T> T map(Function<? super L, ? extends T> onLeft, Function<? super R, ? extends T> onRight) {
        return isLeft ? onLeft.apply(left) : onRight.apply(right);
    }

    /** Runs the consumer on the left value, if any. */
    public Either<L, R> ifLeft(Consumer<? super L> consumer) {
        if (isLeft) consumer.accept(left);
        return this;
    }

    /** Runs the consumer on the right value, if any. */
    public Either<L, R> ifRight(Consumer<? super R> consumer) {
        if (!isLeft) consumer.accept(right);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Either<?, ?> e && isLeft == e.isLeft
                && Objects.equals(left, e.left) && Objects.equals(right, e.right);
    }

    @Override
    public int hashCode() {
        return Objects.hash(isLeft, left, right);
    }

    @Override
    public String toString() {
        return isLeft ? "Left[" + left + "]" : "Right[" + right + "]";
    }
}
