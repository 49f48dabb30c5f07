// Stand-in for DataFixerUpper's com.mojang.serialization.Codec.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Reads and writes values of type {@code A} in any format ({@link JsonOps}, {@code NbtOps}).
 * Holds the primitive codecs and the combinators the project and the stand-ins use.
 *
 * @param <A> the type read and written
 */
public interface Codec<A> extends Encoder<A>, Decoder<A> {

    /** Strings. */
    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<Pair<String, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).map(s -> Pair.of(s, ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(String input, DynamicOps<T> ops, T prefix) {
            return primitive(ops, prefix, ops.createString(input));
        }

        @Override
        public String toString() {
            return "String";
        }
    };

    /** Booleans (a number other than 0 also reads as true). */
    Codec<Boolean> BOOL = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Boolean, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input).map(b -> Pair.of(b, ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(Boolean input, DynamicOps<T> ops, T prefix) {
            return primitive(ops, prefix, ops.createBoolean(input));
        }

        @Override
        public String toString() {
            return "Bool";
        }
    };

    /** Ints; any number is read, cut to an int. */
    Codec<Integer> INT = number("Int", Number::intValue);

    /** Longs. */
    Codec<Long> LONG = number("Long", Number::longValue);

    /** Floats. */
    Codec<Float> FLOAT = number("Float", Number::floatValue);

    /** Doubles. */
    Codec<Double> DOUBLE = number("Double", Number::doubleValue);

    /** A codec made of an encoder and a decoder. */
    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return decoder.decode(ops, input);
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return encoder.encode(input, ops, prefix);
            }

            @Override
            public String toString() {
                return "Codec[" + encoder + " " + decoder + "]";
            }
        };
    }

    /** Ints from {@code min} to {@code max}, both included; others fail to read and write. */
    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v));
    }

    /** Floats from {@code min} to {@code max}, both included; others fail to read and write. */
    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v));
    }

    /** Lists of the element codec's values. */
    static <E> Codec<List<E>> list(Codec<E> elementCodec) {
        return list(elementCodec, 0, Integer.MAX_VALUE);
    }

    /** Lists of the element codec's values, with {@code minSize} to {@code maxSize} elements. */
    static <E> Codec<List<E>> list(Codec<E> elementCodec, int minSize, int maxSize) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<E>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<E> out = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(t -> elementCodec.parse(ops, t)
                            .ifSuccess(out::add).ifError(e -> errors.add(e.message())));
                    List<E> list = Collections.unmodifiableList(out);
                    if (!errors.isEmpty()) {
                        return DataResult.error(() -> String.join("; ", errors), Pair.of(list, ops.empty()));
                    }
                    String size = checkSize(list.size(), minSize, maxSize);
                    return size == null ? DataResult.success(Pair.of(list, ops.empty()))
                            : DataResult.error(() -> size, Pair.of(list, ops.empty()));
                });
            }

            @Override
            public <T> DataResult<T> encode(List<E> input, DynamicOps<T> ops, T prefix) {
                String size = checkSize(input.size(), minSize, maxSize);
                if (size != null) {
                    return DataResult.error(() -> size);
                }
                List<T> out = new ArrayList<>();
                for (E element : input) {
                    DataResult<T> encoded = elementCodec.encodeStart(ops, element);
                    if (encoded.isError()) {
                        return DataResult.error(() -> encoded.error().orElseThrow().message());
                    }
                    out.add(encoded.getOrThrow());
                }
                if (prefix == null || prefix.equals(ops.empty())) {
                    return DataResult.success(ops.createList(out.stream()));
                }
                DataResult<T> result = DataResult.success(prefix);
                for (T t : out) {
                    result = result.flatMap(list -> ops.mergeToList(list, t));
                }
                return result;
            }

            @Override
            public String toString() {
                return "List[" + elementCodec + "]";
            }
        };
    }

    /** Maps whose keys the key codec reads from the format's map keys (strings). */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    entries.forEach(p -> {
                        DataResult<K> key = keyCodec.parse(ops, p.getFirst());
                        DataResult<V> value = elementCodec.parse(ops, p.getSecond());
                        key.ifError(e -> errors.add(e.message()));
                        value.ifError(e -> errors.add(p.getFirst() + ": " + e.message()));
                        if (key.isSuccess() && value.isSuccess()) {
                            out.put(key.getOrThrow(), value.getOrThrow());
                        }
                    });
                    Map<K, V> map = Collections.unmodifiableMap(out);
                    return errors.isEmpty() ? DataResult.success(Pair.of(map, ops.empty()))
                            : DataResult.error(() -> String.join("; ", errors), Pair.of(map, ops.empty()));
                });
            }

            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                RecordBuilder<T> builder = ops.mapBuilder();
                input.forEach((k, v) -> builder.add(keyCodec.encodeStart(ops, k), elementCodec.encodeStart(ops, v)));
                return builder.build(prefix);
            }

            @Override
            public String toString() {
                return "UnboundedMap[" + keyCodec + " -> " + elementCodec + "]";
            }
        };
    }

    /** Values read by the first codec, or failing that by the second. */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<F, T>> left = first.decode(ops, input);
                if (left.isSuccess()) {
                    return left.map(p -> p.mapFirst(Either::left));
                }
                DataResult<Pair<S, T>> right = second.decode(ops, input);
                if (right.isSuccess()) {
                    return right.map(p -> p.mapFirst(Either::right));
                }
                return DataResult.error(() -> "Failed to parse either. First: " + left.error().orElseThrow().message()
                        + "; Second: " + right.error().orElseThrow().message());
            }

            @Override
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(l -> first.encode(l, ops, prefix), r -> second.encode(r, ops, prefix));
            }

            @Override
            public String toString() {
                return "Either[" + first + ", " + second + "]";
            }
        };
    }

    /** Lists of this codec's values. */
    default Codec<List<A>> listOf() {
        return list(this);
    }

    /** Lists of this codec's values, with {@code minSize} to {@code maxSize} elements. */
    default Codec<List<A>> listOf(int minSize, int maxSize) {
        return list(this, minSize, maxSize);
    }

    /** This codec seen through a two-way conversion that cannot fail. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).map(p -> Pair.<S, T>of(to.apply(p.getFirst()), p.getSecond()));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }

            @Override
            public String toString() {
                return self + "[xmapped]";
            }
        };
    }

    /** This codec seen through a conversion that may fail on reading. */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    /** This codec seen through a conversion that may fail both ways. */
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p ->
                        to.apply(p.getFirst()).<Pair<S, T>>map(s -> Pair.of(s, p.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> self.encode(a, ops, prefix));
            }

            @Override
            public String toString() {
                return self + "[flatXmapped]";
            }
        };
    }

    /** This codec with a check run on every value read and written. */
    default Codec<A> validate(Function<A, DataResult<A>> checker) {
        return flatXmap(checker, checker);
    }

    /** A record field holding this codec's value under {@code name}; reading fails if it is missing. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name + " in " + input);
                }
                return self.parse(ops, value).mapError(m -> name + ": " + m);
            }

            @Override
            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix.add(name, self.encodeStart(ops, input).mapError(m -> name + ": " + m));
            }

            @Override
            public String toString() {
                return "Field[" + name + ": " + self + "]";
            }
        };
    }

    /**
     * A record field that may be missing: empty when absent, not written when empty. A value that
     * is present but does not read is an error.
     */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.success(Optional.empty());
                }
                return self.parse(ops, value).map(Optional::of).mapError(m -> name + ": " + m);
            }

            @Override
            public <T> RecordBuilder<T> encode(Optional<A> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return input.isPresent()
                        ? prefix.add(name, self.encodeStart(ops, input.get()).mapError(m -> name + ": " + m))
                        : prefix;
            }

            @Override
            public String toString() {
                return "OptionalField[" + name + ": " + self + "]";
            }
        };
    }

    /** A record field that reads as {@code defaultValue} when missing and is not written when equal to it. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    /**
     * Values of several kinds in one map: this codec reads the kind under {@code typeKey}, and the
     * kind's map codec reads the rest of the same map.
     */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> self = this;
        return new MapCodec<E>() {
            @Override
            public <T> DataResult<E> decode(DynamicOps<T> ops, MapLike<T> input) {
                T kind = input.get(typeKey);
                if (kind == null) {
                    return DataResult.error(() -> "No key " + typeKey + " in " + input);
                }
                return self.parse(ops, kind).mapError(m -> typeKey + ": " + m)
                        .flatMap(a -> codec.apply(a).decode(ops, input).<E>map(e -> e));
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> RecordBuilder<T> encode(E input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                A kind = type.apply(input);
                prefix.add(typeKey, self.encodeStart(ops, kind));
                return ((MapCodec<E>) codec.apply(kind)).encode(input, ops, prefix);
            }

            @Override
            public String toString() {
                return "Dispatch[" + typeKey + ": " + self + "]";
            }
        }.codec();
    }

    /** {@link #dispatch(String, Function, Function)} with the kind under {@code "type"}. */
    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    /** A codec for numbers, converting what is read with {@code read}. */
    private static <A extends Number> Codec<A> number(String name, Function<Number, A> read) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(n -> Pair.of(read.apply(n), ops.empty()));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                T value;
                if (input instanceof Integer i) {
                    value = ops.createInt(i);
                } else if (input instanceof Long l) {
                    value = ops.createLong(l);
                } else if (input instanceof Float f) {
                    value = ops.createFloat(f);
                } else if (input instanceof Double d) {
                    value = ops.createDouble(d);
                } else {
                    value = ops.createNumeric(input);
                }
                return primitive(ops, prefix, value);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    /** A primitive value written into a prefix, which must be empty. */
    private static <T> DataResult<T> primitive(DynamicOps<T> ops, T prefix, T value) {
        if (prefix == null || prefix.equals(ops.empty())) {
            return DataResult.success(value);
        }
        return DataResult.error(() -> "Cannot write a primitive value into " + prefix, prefix);
    }

    /** Null if {@code size} is within bounds, else the problem. */
    private static String checkSize(int size, int min, int max) {
        if (size < min) {
            return "List is too short: " + size + ", expected at least " + min + " elements";
        }
        if (size > max) {
            return "List is too long: " + size + ", expected at most " + max + " elements";
        }
        return null;
    }
}
