/*
 * Sends ark progress to the client as two length-prefixed arrays, a completion count and a
 * celebrate flag. write and read mirror each other field by field, and handle passes the result to
 * ClientPayloads on the client's game thread.
 */
package dev.vellelio.core.net;

import dev.vellelio.core.client.ClientPayloads;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

// 방주 진행 동기화. 배열 길이는 수신 시 최대 32 로 제한.
public record ArkSyncPayload(byte[] stages, int complete, int[] colors, boolean celebrate)
        implements CustomPacketPayload {

    public static final Type<ArkSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vellelio", "ark_sync"));

    /**
     * Both lambdas delegate to helpers that use only plain ByteBuf methods; the cast holds because
     * RegistryFriendlyByteBuf is a ByteBuf.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ArkSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> write(buf, p),
            buf -> read((ByteBuf) buf)
    );

    private static void write(ByteBuf buf, ArkSyncPayload p) {
        // Each length goes out as one byte; for example, 5 stages cost 1 + 5 bytes, and 3 colors
        // cost 1 + 3 × 4 bytes.
        buf.writeByte(p.stages.length);
        buf.writeBytes(p.stages);
        buf.writeInt(p.complete);
        buf.writeByte(p.colors.length);
        for (int c : p.colors) buf.writeInt(c);
        buf.writeBoolean(p.celebrate);
    }

    private static ArkSyncPayload read(ByteBuf buf) {
        // The length byte is read unsigned, so it spans 0 to 255 before the cap of 32 is applied.
        byte[] stages = new byte[Math.min(32, buf.readUnsignedByte())];
        buf.readBytes(stages);
        int complete = buf.readInt();
        int[] colors = new int[Math.min(32, buf.readUnsignedByte())];
        for (int i = 0; i < colors.length; i++) colors[i] = buf.readInt();
        return new ArkSyncPayload(stages, complete, colors, buf.readBoolean());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(ArkSyncPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (FMLEnvironment.dist.isClient()) {
                ClientPayloads.ark(payload);
            }
        });
    }
}
