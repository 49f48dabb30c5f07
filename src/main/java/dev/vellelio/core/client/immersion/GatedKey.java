package dev.vellelio.core.client.immersion;

/**
 * Gated flag carried by a key mapping.
 */
public interface GatedKey {
    /**
     * Whether this key mapping is gated. It is stored on the mapping and set through the method
     * below.
     */
    boolean vellelio$gated();

    void vellelio$setGated(boolean gated);
}
