// Stand-in for NeoForge's Dist: the physical side a game runs on.
package net.neoforged.api.distmarker;

/** The physical side: a client (with the game window) or a dedicated server. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    /** Whether this is the client side. */
    public boolean isClient() {
        return this == CLIENT;
    }

    /** Whether this is the dedicated server side. */
    public boolean isDedicatedServer() {
        return this == DEDICATED_SERVER;
    }
}
