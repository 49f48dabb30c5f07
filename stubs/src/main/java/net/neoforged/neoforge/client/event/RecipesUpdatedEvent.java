// Stand-in for NeoForge's RecipesUpdatedEvent.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted on the game bus when the client receives the server's recipes. */
public class RecipesUpdatedEvent extends Event {
}
