// Stand-in for Minecraft's Packet: a message of the game protocol; no sockets here, packets are only kept.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A packet for listeners of type T. */
public interface Packet<T extends PacketListener> {
}
