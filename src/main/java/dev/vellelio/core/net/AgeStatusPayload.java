/*
 * Carries a player's age status from server to client. of flattens an AgeStatus into strings,
 * booleans and bytes, and STREAM_CODEC writes and reads them in one fixed order. On the receiving
 * side, status rebuilds an AgeStatus. handle queues the decoded payload onto the game thread and
 * hands it to ClientPayloads only on a client distribution.
 */
package dev.vellelio.core.net;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.client.ClientPayloads;
import dev.vellelio.core.immersion.AgeStatus;
import dev.vellelio.core.immersion.InventoryTab;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

// 서버→클라 시대 상태 동기화. tabs 는 InventoryTab 비트 마스크.
public record AgeStatusPayload(String age, String goalItem, boolean recipeViewer, boolean blockInfo,
                               byte tabs, boolean caveDweller, boolean toolRule, boolean reloadPending,
                               boolean gathered, boolean gridLock, boolean inventoryButtons,
                               boolean map, byte inventoryRows) implements CustomPacketPayload {

    /**
     * Channel id vellelio:age_status, registered by VellelioNetwork under its version string.
     */
    public static final Type<AgeStatusPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vellelio", "age_status"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AgeStatusPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The reader below consumes fields by position, so any field added, removed or
                // reordered here must change the reader in the same way; for example, age and
                // goalItem are the first two UTF strings on both sides.
                buf.writeUtf(p.age);
                buf.writeUtf(p.goalItem);
                buf.writeBoolean(p.recipeViewer);
                buf.writeBoolean(p.blockInfo);
                buf.writeByte(p.tabs);
                buf.writeBoolean(p.caveDweller);
                buf.writeBoolean(p.toolRule);
                buf.writeBoolean(p.reloadPending);
                buf.writeBoolean(p.gathered);
                buf.writeBoolean(p.gridLock);
                buf.writeBoolean(p.inventoryButtons);
                buf.writeBoolean(p.map);
                buf.writeByte(p.inventoryRows);
            },
            buf -> new AgeStatusPayload(buf.readUtf(), buf.readUtf(), buf.readBoolean(),
                    buf.readBoolean(), buf.readByte(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.readByte())
    );

    public static AgeStatusPayload of(AgeStatus s) {
        // The byte casts keep only the low 8 bits, so a tab mask must fit in 8 bits and
        // inventoryRows must stay within -128..127 to arrive unchanged.
        return new AgeStatusPayload(s.age().id(), s.goalItem(), s.recipeViewer(), s.blockInfo(),
                (byte) InventoryTab.mask(s.tabs()), s.caveDweller(), s.toolRule(), s.reloadPending(),
                s.gathered(), s.gridLock(), s.inventoryButtons(), s.map(), (byte) s.inventoryRows());
    }

    public AgeStatus status() {
        // An age id the client does not recognise maps to AgeId.DAWN instead of failing, and
        // fromMask turns the tab byte back into InventoryTab values.
        return new AgeStatus(AgeId.byId(age).orElse(AgeId.DAWN), goalItem, recipeViewer, blockInfo,
                InventoryTab.fromMask(tabs), caveDweller, toolRule, reloadPending, gathered, gridLock,
                inventoryButtons, map, inventoryRows);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(AgeStatusPayload payload, IPayloadContext ctx) {
        // enqueueWork moves the update from the network thread onto the game thread, and the dist
        // check keeps ClientPayloads from being called on a dedicated server.
        ctx.enqueueWork(() -> {
            if (FMLEnvironment.dist.isClient()) {
                ClientPayloads.ageStatus(payload);
            }
        });
    }
}
