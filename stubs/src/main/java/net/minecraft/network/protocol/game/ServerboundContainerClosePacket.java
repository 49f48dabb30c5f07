// Stand-in for Minecraft's ServerboundContainerClosePacket: the client closed a menu.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** The id of the menu the client closed. */
public record ServerboundContainerClosePacket(int containerId) implements Packet<ServerGamePacketListener> {
    public int getContainerId() {
        return containerId;
    }
}
