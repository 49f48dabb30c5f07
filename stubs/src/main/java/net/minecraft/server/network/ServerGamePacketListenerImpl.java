// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; with no sockets, sent packets are kept.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The server's end of one player's connection. */
public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    private final MinecraftServer server;
    public final ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** Sends a packet to the player: here it is kept in {@link #sentPackets()} (the last 256). */
    public void send(Packet<?> packet) {
        if (sent.size() >= 256) {
            sent.remove(0);
        }
        sent.add(packet);
    }

    /** The packets sent lately (the host's view of what the client received). */
    public List<Packet<?>> sentPackets() {
        return sent;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
