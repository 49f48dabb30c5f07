/*
 * Describes one falling-star streak for the client: start angle, target block, impact time, metal
 * name and a near flag. The fields are sent in that order and handed to ClientPayloads.starfall on
 * the client's game thread.
 */
package dev.vellelio.core.net;

import dev.vellelio.core.client.ClientPayloads;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

// 유성 낙하 궤적 서버→클라. metal 은 최대 32자.
public record StarfallStreakPayload(float startAngle, BlockPos target, long impactTime,
                                    String metal, boolean near) implements CustomPacketPayload {

    public static final Type<StarfallStreakPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vellelio", "starfall_streak"));

    public static final StreamCodec<RegistryFriendlyByteBuf, StarfallStreakPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeFloat(p.startAngle); buf.writeBlockPos(p.target); buf.writeVarLong(p.impactTime);
                // The 32-character bound is passed to both writeUtf and readUtf; changing one
                // without the other makes longer names fail on one side.
                buf.writeUtf(p.metal, 32); buf.writeBoolean(p.near);
            },
            buf -> new StarfallStreakPayload(buf.readFloat(), buf.readBlockPos(), buf.readVarLong(),
                    buf.readUtf(32), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(StarfallStreakPayload payload, IPayloadContext ctx) {
        // Work runs through enqueueWork and only on a client distribution, like the other payload
        // handlers here.
        ctx.enqueueWork(() -> {
            if (FMLEnvironment.dist.isClient()) {
                ClientPayloads.starfall(payload);
            }
        });
    }
}
