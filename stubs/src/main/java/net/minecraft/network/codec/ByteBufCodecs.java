// Stand-in for Minecraft's ByteBufCodecs: the basic stream codecs.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;

/** Codecs of numbers, strings, optionals, lists, and of any DFU codec through NBT. */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(FriendlyByteBuf.MAX_STRING_LENGTH);

    /** A UTF-8 string of at most maxLength characters. */
    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> FriendlyByteBuf.writeUtf(buf, s, maxLength), buf -> FriendlyByteBuf.readUtf(buf, maxLength));
    }

    /** A presence flag, then the value when present. */
    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    /** A VarInt count, then each element. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    /** A list of at most maxSize elements. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> StreamCodec.of((buf, list) -> {
            // A list over maxSize throws IllegalArgumentException here, in both directions;
            // Minecraft throws EncoderException on write and DecoderException on read.
            if (list.size() > maxSize) {
                throw new IllegalArgumentException("List too big: " + list.size() + " > " + maxSize);
            }
            FriendlyByteBuf.writeVarInt(buf, list.size());
            for (V v : list) {
                codec.encode(buf, v);
            }
        }, buf -> {
            int n = FriendlyByteBuf.readVarInt(buf);
            if (n > maxSize) {
                throw new IllegalArgumentException("List too big: " + n + " > " + maxSize);
            }
            List<V> out = new ArrayList<>(Math.min(n, 65536));
            for (int i = 0; i < n; i++) {
                out.add(codec.decode(buf));
            }
            return out;
        });
    }

    /** Any DFU codec, written as the NBT it encodes to. */
    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        return fromCodec(codec, buf -> NbtOps.INSTANCE);
    }

    /** Any DFU codec, written as NBT encoded with the buffer's registries. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return fromCodec(codec, buf -> buf.registryAccess().createSerializationContext(NbtOps.INSTANCE));
    }

    private static <B extends ByteBuf, T> StreamCodec<B, T> fromCodec(Codec<T> codec, Function<B, DynamicOps<Tag>> ops) {
        return StreamCodec.of((buf, value) -> {
            // A codec error throws IllegalStateException here; Minecraft throws EncoderException
            // when encoding and DecoderException when decoding.
            Tag tag = codec.encodeStart(ops.apply(buf), value)
                    .getOrThrow(msg -> new IllegalStateException("Failed to encode: " + msg + " " + value));
            try {
                NbtIo.writeUnnamedTag(tag, new ByteBufOutputStream(buf));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, buf -> {
            Tag tag;
            try {
                tag = NbtIo.readUnnamedTag(new ByteBufInputStream(buf), NbtAccounter.unlimitedHeap());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return codec.parse(ops.apply(buf), tag)
                    .getOrThrow(msg -> new IllegalStateException("Failed to decode: " + msg + " " + tag));
        });
    }
}
