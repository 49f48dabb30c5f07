/*
 * A fieldless server-to-client signal: the unit codec writes no bytes and decodes to INSTANCE, and
 * handle calls ClientPayloads.welcome on the client's game thread.
 */
package dev.vellelio.core.net;

import dev.vellelio.core.client.ClientPayloads;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

// 서버→클라 환영 신호. 내용 없는 단일 인스턴스 패킷.
public record WelcomePayload() implements CustomPacketPayload {

    /**
     * The codec returns this shared instance on decode; a record with no components compares equal
     * to any other WelcomePayload.
     */
    public static final WelcomePayload INSTANCE = new WelcomePayload();

    public static final Type<WelcomePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vellelio", "welcome"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WelcomePayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(WelcomePayload payload, IPayloadContext ctx) {
        // The dist check means a dedicated server never reaches ClientPayloads.
        ctx.enqueueWork(() -> {
            if (FMLEnvironment.dist.isClient()) {
                ClientPayloads.welcome();
            }
        });
    }
}
