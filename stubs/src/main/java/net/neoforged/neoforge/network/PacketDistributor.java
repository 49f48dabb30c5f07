// Stand-in for NeoForge's PacketDistributor: sends payloads to players. The host's one client runs in
// this process (single player), so a payload addressed to the client's player reaches the client handlers.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Sends payloads to players. A send reaches the in-process client once when one of its players is
 * the client's player (same UUID), or when the client has no player yet; the handler's context
 * player is then the client player.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** Sends to one player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(List.of(player), payload, payloads);
    }

    /** Sends to every player of the running server. */
    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            send(server.getPlayerList().getPlayers(), payload, payloads);
        }
    }

    /** Sends to every player of the level within {@code radius} of the point, except {@code excluded}. */
    public static void sendToPlayersNear(ServerLevel level, @Nullable ServerPlayer excluded, double x, double y, double z,
                                         double radius, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<ServerPlayer> near = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            if (p != excluded && p.distanceToSqr(x, y, z) < radius * radius) {
                near.add(p);
            }
        }
        send(near, payload, payloads);
    }

    private static void send(List<ServerPlayer> targets, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (targets.isEmpty()) {
            return;
        }
        Player client = Minecraft.getInstance().player;
        if (client != null && targets.stream().noneMatch(p -> p.getUUID().equals(client.getUUID()))) {
            return;
        }
        RegistryAccess registries = targets.getFirst().getServer().registryAccess();
        NetworkRegistry.deliver(payload, true, client, registries);
        for (CustomPacketPayload p : payloads) {
            NetworkRegistry.deliver(p, true, client, registries);
        }
    }
}
