/*
 * Carries a multiblock id, an anchor position, a rotation ordinal and a clear flag from server to
 * client. On the game thread the handler passes the whole record to ClientPayloads.preview, which
 * decides between drawing and clearing the ghost. The codec writes and reads the four fields in
 * the same order, and both sides must keep that order.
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

/**
 * Server to client: show the ghost of a multiblock anchored at {@code pos} in the rotation of that
 * ordinal, or clear the ghost shown.
 */
public record ShrinePreviewPayload(ResourceLocation multiblock, BlockPos pos, int rotation, boolean clear)
        implements CustomPacketPayload {

    public static final Type<ShrinePreviewPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vellelio", "shrine_preview"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShrinePreviewPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeResourceLocation(p.multiblock);
                buf.writeBlockPos(p.pos);
                // The rotation is sent as a VarInt, so a small ordinal takes a single byte;
                // nothing here checks its range.
                buf.writeVarInt(p.rotation);
                buf.writeBoolean(p.clear);
            },
            buf -> new ShrinePreviewPayload(buf.readResourceLocation(), buf.readBlockPos(), buf.readVarInt(),
                    buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(ShrinePreviewPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Only a physical client forwards the preview; the clear flag is not looked at here
            // but is left to the client code.
            if (FMLEnvironment.dist.isClient()) {
                ClientPayloads.preview(payload);
            }
        });
    }
}
