/*
 * Carries a reached age id and an echo flag from server to client, and hands the record to the
 * client's ceremony code on the game thread. The codec writes the age and then the flag and reads
 * them back in that order, and handle is the entry point for an incoming payload.
 */
package dev.vellelio.core.net;

import dev.vellelio.core.client.ClientPayloads;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

// 서버→클라 시대 전환 의식. age 는 도달한 시대 id, echo 는 놓친 의식을 다시 보여 줄 때.
public record AgeTransitionPayload(String age, boolean echo) implements CustomPacketPayload {

    public static final Type<AgeTransitionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vellelio", "age_transition"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AgeTransitionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // Caps the age id at 32 characters, and the reader uses the same cap, so both
                // sides must keep the same limit.
                buf.writeUtf(p.age, 32);
                buf.writeBoolean(p.echo);
            },
            buf -> new AgeTransitionPayload(buf.readUtf(32), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(AgeTransitionPayload payload, IPayloadContext ctx) {
        // enqueueWork defers the ceremony to the main game thread instead of running it where the
        // packet was received.
        ctx.enqueueWork(() -> {
            // The dist check means ClientPayloads is only reached on a physical client, never on a
            // dedicated server.
            if (FMLEnvironment.dist.isClient()) {
                ClientPayloads.ceremony(payload);
            }
        });
    }
}
