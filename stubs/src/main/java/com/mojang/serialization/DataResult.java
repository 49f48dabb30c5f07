// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * The outcome of decoding or encoding: a value, or an error message with perhaps a partial value.
 *
 * @param <R> type of the value
 */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {

    /** A successful result holding {@code result}. */
    static <R> DataResult<R> success(R result) {
        return new Success<>(result);
    }

    /** A failed result; the message is built when asked for. */
    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message, Optional.empty());
    }

    /** A failed result that still carries a partial value. */
    static <R> DataResult<R> error(Supplier<String> message, R partialResult) {
        return new Error<>(message, Optional.of(partialResult));
    }

    /** The value if this succeeded, empty otherwise. */
    Optional<R> result();

    /** The error if this failed, empty otherwise. */
    Optional<Error<R>> error();

    /** The value, or on failure hands the message to {@code onError} and returns the partial value. */
    Optional<R> resultOrPartial(Consumer<String> onError);

    /** The value, or on failure the partial value. */
    Optional<R> resultOrPartial();

    /** The value, or throws the exception built from the error message. */
    <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E;

    /** The value, or throws an {@link IllegalStateException} with the error message. */
    default R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    /** This result with its value (or partial value) mapped. */
    <T> DataResult<T> map(Function<? super R, ? extends T> function);

    /** Chains a step that may fail; errors keep the first message. */
    <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function);

    /** This result with its error message rewritten. */
    DataResult<R> mapError(UnaryOperator<String> function);

    /** Runs the consumer on the value if this succeeded. */
    DataResult<R> ifSuccess(Consumer<? super R> consumer);

    /** Runs the consumer on the error if this failed. */
    DataResult<R> ifError(Consumer<? super Error<R>> consumer);

    /** True if this holds a value. */
    boolean isSuccess();

    /** True if this holds an error. */
    default boolean isError() {
        return !isSuccess();
    }

    /**
     * A successful result.
     *
     * @param value the value
     */
    record Success<R>(R value) implements DataResult<R> {
        @Override
        public Optional<R> result() {
            return Optional.of(value);
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.empty();
        }

        @Override
        public Optional<R> resultOrPartial(Consumer<String> onError) {
            return Optional.of(value);
        }

        @Override
        public Optional<R> resultOrPartial() {
            return Optional.of(value);
        }

        @Override
        public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) {
            return value;
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Success<>(function.apply(value));
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            return function.apply(value);
        }

        @Override
        public DataResult<R> mapError(UnaryOperator<String> function) {
            return this;
        }

        @Override
        public DataResult<R> ifSuccess(Consumer<? super R> consumer) {
            consumer.accept(value);
            return this;
        }

        @Override
        public DataResult<R> ifError(Consumer<? super Error<R>> consumer) {
            return this;
        }

        @Override
        public boolean isSuccess() {
            return true;
        }

        @Override
        public String toString() {
            return "DataResult.Success[" + value + "]";
        }
    }

    /**
     * A failed result.
     *
     * @param messageSupplier builds the error message
     * @param partialValue    what could be decoded or encoded despite the error
     */
    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        /** The error message. */
        public String message() {
            return messageSupplier.get();
        }

        @Override
        public Optional<R> result() {
            return Optional.empty();
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.of(this);
        }

        @Override
        public Optional<R> resultOrPartial(Consumer<String> onError) {
            onError.accept(message());
            return partialValue;
        }

        @Override
        public Optional<R> resultOrPartial() {
            return partialValue;
        }

        @Override
        public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E {
            throw exceptionSupplier.apply(message());
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Error<>(messageSupplier, partialValue.map(function));
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            if (partialValue.isEmpty()) {
                return new Error<>(messageSupplier, Optional.empty());
            }
            DataResult<T> next = function.apply(partialValue.get());
            Optional<T> partial = next.resultOrPartial();
            Supplier<String> message = next.error()
                    .<Supplier<String>>map(e -> () -> message() + "; " + e.message())
                    .orElse(messageSupplier);
            return new Error<>(message, partial);
        }

        @Override
        public DataResult<R> mapError(UnaryOperator<String> function) {
            return new Error<>(() -> function.apply(message()), partialValue);
        }

        @Override
        public DataResult<R> ifSuccess(Consumer<? super R> consumer) {
            return this;
        }

        @Override
        public DataResult<R> ifError(Consumer<? super Error<R>> consumer) {
            consumer.accept(this);
            return this;
        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public String toString() {
            return "DataResult.Error['" + message() + "'" + partialValue.map(p -> ": " + p).orElse("") + "]";
        }
    }
}
