// Stand-in for NeoForge's ClientPlayerNetworkEvent: the local player's connection events.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.Nullable;

/** Posted on the game bus when the local player joins or leaves a server. */
public abstract class ClientPlayerNetworkEvent extends Event {
    @Nullable
    private final LocalPlayer player;

    protected ClientPlayerNetworkEvent(@Nullable LocalPlayer player) {
        this.player = player;
    }

    /** The local player, or null. */
    @Nullable
    public LocalPlayer getPlayer() {
        return player;
    }

    /** The local player left the server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        /** The player that left, or null when none had joined. */
        public LoggingOut(@Nullable LocalPlayer player) {
            super(player);
        }
    }
}
