/*
 * Mirrors launch-cradle state to the client. The codec packs the position, phase ordinal, phase
 * start time, probe stack and a trench direction index. handle turns these back into a Phase and
 * an optional Direction before calling LaunchFx.update. clientUpdate feeds the same call directly,
 * without the network.
 */
package dev.vellelio.core.net;

import dev.vellelio.core.client.LaunchFx;
import dev.vellelio.core.launch.LaunchRules;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

// 발사대 연출 상태 서버→클라. trench 는 Direction 3D 값, 범위 밖이면 없음.
public record LaunchFxPayload(BlockPos cradle, int phase, long phaseStart, ItemStack probe, int trench)
        implements CustomPacketPayload {

    public static final Type<LaunchFxPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vellelio", "launch_fx"));

    public static final StreamCodec<RegistryFriendlyByteBuf, LaunchFxPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBlockPos(p.cradle); buf.writeVarInt(p.phase); buf.writeVarLong(p.phaseStart);
                // The optional codec accepts an empty stack, so a cradle without a probe still
                // encodes.
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, p.probe);
                // writeByte keeps the low 8 bits and readByte sign-extends, so -1 comes back as -1
                // and yields a null trench.
                buf.writeByte(p.trench);
            },
            buf -> new LaunchFxPayload(buf.readBlockPos(), buf.readVarInt(), buf.readVarLong(),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buf), buf.readByte())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(LaunchFxPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (FMLEnvironment.dist.isClient()) {
                LaunchFx.update(p.cradle,
                        LaunchRules.Phase.byOrdinal(p.phase),
                        p.phaseStart, p.probe,
                        p.trench >= 0 && p.trench < 6 ? Direction.from3DDataValue(p.trench) : null);
            }
        });
    }

    public static void clientUpdate(BlockPos cradle, LaunchRules.Phase phase,
                                    long phaseStart, ItemStack probe, @Nullable Direction trench) {
        // Uses the same dist guard as handle, so calling this on a dedicated server does nothing.
        if (FMLEnvironment.dist.isClient()) {
            LaunchFx.update(cradle, phase, phaseStart, probe, trench);
        }
    }
}
