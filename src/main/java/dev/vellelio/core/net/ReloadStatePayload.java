/*
 * Tells the client, as a single boolean, whether a server data reload is pending. On the game
 * thread the handler takes the client's current age status, replaces only its reloadPending flag,
 * and passes the new status to ImmersionClient.onStatus, so every other field of the status stays
 * as it was.
 */
package dev.vellelio.core.net;

import dev.vellelio.core.client.immersion.ClientAgeStatus;
import dev.vellelio.core.client.immersion.ImmersionClient;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

// 서버→클라 데이터 재적재 진행 여부. 알려진 시대 상태의 reloadPending 만 바꾼다.
public record ReloadStatePayload(boolean pending) implements CustomPacketPayload {

    public static final Type<ReloadStatePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vellelio", "reload_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ReloadStatePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeBoolean(p.pending),
            buf -> new ReloadStatePayload(buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(ReloadStatePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // While no age status is known yet, the flag is dropped rather than stored, so a
            // payload arriving before the first status changes nothing.
            if (FMLEnvironment.dist.isClient() && ClientAgeStatus.known()) {
                ImmersionClient.onStatus(ClientAgeStatus.get().withReloadPending(payload.pending()));
            }
        });
    }
}
