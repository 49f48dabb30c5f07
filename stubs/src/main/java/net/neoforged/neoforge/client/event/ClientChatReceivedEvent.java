// Stand-in for NeoForge's ClientChatReceivedEvent: a chat message about to be shown on the client.
package net.neoforged.neoforge.client.event;

import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted on the game bus when the client receives a chat message; cancel to hide it. */
public class ClientChatReceivedEvent extends Event implements ICancellableEvent {
    private Component message;

    /** An event for a received message. */
    public ClientChatReceivedEvent(Component message) {
        this.message = message;
    }

    /** The message to show. */
    public Component getMessage() {
        return message;
    }

    /** Replaces the message to show. */
    public void setMessage(Component message) {
        this.message = message;
    }
}
