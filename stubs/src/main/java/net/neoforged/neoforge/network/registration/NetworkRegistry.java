// Stand-in for NeoForge's NetworkRegistry: the registered payloads, delivered in the host's process.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Keeps each payload type's codec and handler per direction. Sending round-trips the payload
 * through its codec, as the wire would, and hands the copy to the receiving side's handler.
 */
public final class NetworkRegistry {
    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                         IPayloadHandler<T> handler) {
    }

    private static final Map<ResourceLocation, Entry<?>> TO_CLIENT = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Entry<?>> TO_SERVER = new ConcurrentHashMap<>();

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
        Map<ResourceLocation, Entry<?>> map = toClient ? TO_CLIENT : TO_SERVER;
        if (map.putIfAbsent(type.id(), new Entry<>(codec, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
        }
    }

    /**
     * Delivers a payload to the client (toClient) or the server side: encodes and decodes it, then
     * runs the handler with {@code receiver} as the context's player. Unregistered payloads are dropped.
     */
    public static void deliver(CustomPacketPayload payload, boolean toClient, Player receiver, RegistryAccess registries) {
        Entry<?> entry = (toClient ? TO_CLIENT : TO_SERVER).get(payload.type().id());
        if (entry != null) {
            handle(entry, payload, receiver, registries);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(Entry<T> entry, CustomPacketPayload payload, Player receiver,
                                                               RegistryAccess registries) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        StreamCodec<RegistryFriendlyByteBuf, T> codec = (StreamCodec<RegistryFriendlyByteBuf, T>) entry.codec();
        codec.encode(buf, (T) payload);
        T copy = codec.decode(buf);
        entry.handler().handle(copy, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
