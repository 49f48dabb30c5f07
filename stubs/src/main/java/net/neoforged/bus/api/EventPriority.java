// Stand-in for NeoForge's EventPriority.
package net.neoforged.bus.api;

/** Listener order on a bus: HIGHEST first. */
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
