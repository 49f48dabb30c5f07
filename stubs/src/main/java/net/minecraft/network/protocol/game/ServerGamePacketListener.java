// Stand-in for Minecraft's ServerGamePacketListener: the server side of the play protocol.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** Handles play packets on the server. */
public interface ServerGamePacketListener extends PacketListener {
}
