// Stand-in for Minecraft's PacketListener: the side that handles packets.
package net.minecraft.network;

/** Handles packets of one protocol. */
public interface PacketListener {
}
