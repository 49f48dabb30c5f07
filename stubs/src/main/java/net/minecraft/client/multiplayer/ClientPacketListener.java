// Stand-in for Minecraft's ClientPacketListener: the client's connection; packets sent are kept for the host.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

/** The client side of the connection to the server. */
public class ClientPacketListener {
    private final List<Packet<?>> sent = new ArrayList<>();

    /** Sends a packet to the server (kept in {@link #sent()} for the host to deliver). */
    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    /** The packets sent so far, oldest first. */
    public List<Packet<?>> sent() {
        return sent;
    }
}
