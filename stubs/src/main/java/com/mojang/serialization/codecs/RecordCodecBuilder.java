// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapDecoder;
import com.mojang.serialization.MapEncoder;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * A field, or a group of fields, of a record codec: reads its value of type {@code F} from a map
 * and writes its part of a record {@code O} into one. Used in the shape
 * {@code RecordCodecBuilder.create(i -> i.group(A.fieldOf("a").forGetter(R::a), ...).apply(i, R::new))}.
 *
 * @param <O> the record type
 * @param <F> the type of this field's value
 */
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final MapDecoder<F> decoder;
    private final MapEncoder<O> encoder;

    private RecordCodecBuilder(MapDecoder<F> decoder, MapEncoder<O> encoder) {
        this.decoder = decoder;
        this.encoder = encoder;
    }

    /** Marker of record codec fields of records {@code O}. */
    public static final class Mu<O> implements K1 {
    }

    /** The builder behind an {@code App} of record fields. */
    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
        return (RecordCodecBuilder<O, F>) box;
    }

    /** The instance that groups fields of records {@code O}. */
    public static <O> Instance<O> instance() {
        return new Instance<>();
    }

    /** A field read and written by {@code codec}, whose value {@code getter} takes from the record. */
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(codec, new MapEncoder<>() {
            @Override
            public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return codec.encode(getter.apply(input), ops, prefix);
            }
        });
    }

    /** A codec of maps holding the record's fields. */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return mapCodec(builder).codec();
    }

    /** A map codec of the record's fields. */
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return build(unbox(builder.apply(instance())));
    }

    /** The map codec of a builder that yields the whole record. */
    public static <O> MapCodec<O> build(RecordCodecBuilder<O, O> builder) {
        return MapCodec.of(builder.encoder, builder.decoder);
    }

    /**
     * Groups fields of records {@code O} (see {@link Applicative#group}); reading a group reads every
     * field and reports all their errors together.
     *
     * @param <O> the record type
     */
    public static final class Instance<O> implements Applicative<RecordCodecBuilder.Mu<O>, Instance.Mu<O>> {
        /** Marker of this instance. */
        public static final class Mu<O> implements Applicative.Mu {
        }

        @Override
        public <R> App<RecordCodecBuilder.Mu<O>, R> combine(List<? extends App<RecordCodecBuilder.Mu<O>, ?>> parts,
                                                           Function<Object[], R> function) {
            List<RecordCodecBuilder<O, ?>> fields = new ArrayList<>();
            for (App<RecordCodecBuilder.Mu<O>, ?> part : parts) {
                fields.add((RecordCodecBuilder<O, ?>) part);
            }
            MapDecoder<R> decoder = new MapDecoder<>() {
                @Override
                public <T> DataResult<R> decode(DynamicOps<T> ops, MapLike<T> input) {
                    Object[] values = new Object[fields.size()];
                    List<String> errors = new ArrayList<>();
                    for (int i = 0; i < values.length; i++) {
                        DataResult<?> result = fields.get(i).decoder.decode(ops, input);
                        int index = i;
                        result.ifSuccess(v -> values[index] = v).ifError(e -> errors.add(e.message()));
                    }
                    if (!errors.isEmpty()) {
                        return DataResult.error(() -> String.join("; ", errors));
                    }
                    return DataResult.success(function.apply(values));
                }
            };
            MapEncoder<O> encoder = new MapEncoder<>() {
                @Override
                public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                    RecordBuilder<T> builder = prefix;
                    for (RecordCodecBuilder<O, ?> field : fields) {
                        builder = field.encoder.encode(input, ops, builder);
                    }
                    return builder;
                }
            };
            return new RecordCodecBuilder<>(decoder, encoder);
        }
    }
}
