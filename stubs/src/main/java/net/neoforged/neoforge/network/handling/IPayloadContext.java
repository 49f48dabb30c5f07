// Stand-in for NeoForge's IPayloadContext: what a payload handler is told about the payload's arrival.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** The context of a received payload. */
public interface IPayloadContext {
    /** The receiving side's player: the client player for payloads sent to clients, the sender on the server. */
    Player player();

    /** Runs work on the receiving side's main thread (at once here: the host has one thread). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
