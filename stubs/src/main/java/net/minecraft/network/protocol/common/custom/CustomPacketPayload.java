// Stand-in for Minecraft's CustomPacketPayload: a mod's payload, identified by its type.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

/** A payload sent over a mod channel. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** A payload type: the channel's id. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
