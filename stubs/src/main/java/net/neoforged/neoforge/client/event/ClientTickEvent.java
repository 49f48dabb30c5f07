// Stand-in for NeoForge's ClientTickEvent.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted on the game bus before and after each client tick. */
public abstract class ClientTickEvent extends Event {
    /** Before the client tick. */
    public static class Pre extends ClientTickEvent {
    }

    /** After the client tick. */
    public static class Post extends ClientTickEvent {
    }
}
