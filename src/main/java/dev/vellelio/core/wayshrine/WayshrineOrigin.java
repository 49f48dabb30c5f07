/*
 * Pairs a type id with a core position and gives it two codecs in the same field order: CODEC for
 * saved or JSON data under the keys type and pos, and STREAM_CODEC for network buffers, which
 * writes the type as UTF-8 and then the position.
 */
package dev.vellelio.core.wayshrine;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** A Wayshrine's type and core position. */
public record WayshrineOrigin(String type, BlockPos pos) {
    public static final Codec<WayshrineOrigin> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("type").forGetter(WayshrineOrigin::type),
            BlockPos.CODEC.fieldOf("pos").forGetter(WayshrineOrigin::pos))
            .apply(i, WayshrineOrigin::new));

    public static final StreamCodec<ByteBuf, WayshrineOrigin> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, WayshrineOrigin::type,
            BlockPos.STREAM_CODEC, WayshrineOrigin::pos,
            WayshrineOrigin::new);
}
