// Stand-in for Ponder's ElementLink: a handle to an element created by an instruction.
package net.createmod.ponder.api.element;

import java.util.UUID;

/** A typed handle. */
public final class ElementLink<T> {
    private final UUID id = UUID.randomUUID();
    private final Class<T> type;

    public ElementLink(Class<T> type) {
        this.type = type;
    }

    public UUID getId() {
        return id;
    }

    public Class<T> getType() {
        return type;
    }
}
