// Stand-in for NeoForge's event base class (net.neoforged.bus.api.Event).
package net.neoforged.bus.api;

/** Base of every event posted on a bus. */
public abstract class Event {
    boolean canceled;
}
