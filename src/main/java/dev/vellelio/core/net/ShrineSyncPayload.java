package dev.vellelio.core.net;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: the shrine heart's dimension ("" without a heart) and position, whether it is
 * intact, and the RGB beam colour of each tier (-1 where the tier is not defined). The client keeps
 * the last one as its mirror, read through the {@code client*} statics.
 */
public record ShrineSyncPayload(String dimension, BlockPos heart, boolean intact, List<Integer> colors)
        implements CustomPacketPayload {

    public static final Type<ShrineSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vellelio", "shrine_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShrineSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.dimension);
                buf.writeBlockPos(p.heart);
                buf.writeBoolean(p.intact);
                buf.writeVarInt(p.colors.size());
                for (int c : p.colors) buf.writeInt(c);
            },
            buf -> {
                String dimension = buf.readUtf();
                BlockPos heart = buf.readBlockPos();
                boolean intact = buf.readBoolean();
                int n = Math.min(32, buf.readVarInt());
                List<Integer> colors = new ArrayList<>();
                for (int i = 0; i < n; i++) colors.add(buf.readInt());
                return new ShrineSyncPayload(dimension, heart, intact, List.copyOf(colors));
            }
    );

    /** Nothing known yet. */
    private static final ShrineSyncPayload NONE = new ShrineSyncPayload("", BlockPos.ZERO, false, List.of());

    private static volatile ShrineSyncPayload client = NONE;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(ShrineSyncPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (FMLEnvironment.dist.isClient()) {
                client = payload;
            }
        });
    }

    /** The mirrored RGB beam colour of a tier, if known. */
    public static OptionalInt clientTierColor(int tier) {
        List<Integer> colors = client.colors;
        if (tier < 0 || tier >= colors.size() || colors.get(tier) < 0) return OptionalInt.empty();
        return OptionalInt.of(colors.get(tier));
    }

    /** The mirrored heart, if it stands in that dimension. */
    public static Optional<BlockPos> clientHeart(String dimensionId) {
        ShrineSyncPayload c = client;
        return !c.dimension.isEmpty() && c.dimension.equals(dimensionId) ? Optional.of(c.heart) : Optional.empty();
    }

    /** Whether the mirrored shrine is intact. */
    public static boolean clientIntact() {
        return client.intact;
    }
}
