// Stand-in for NeoForge's TagsUpdatedEvent.
package net.neoforged.neoforge.event;

import net.minecraft.core.RegistryAccess;
import net.neoforged.bus.api.Event;

/** Posted after tags were bound to the registries. */
public class TagsUpdatedEvent extends Event {
    /** Why the tags changed. */
    public enum UpdateCause {
        SERVER_DATA_LOAD, CLIENT_PACKET_RECEIVED
    }

    private final RegistryAccess registryAccess;
    private final UpdateCause cause;

    public TagsUpdatedEvent(RegistryAccess registryAccess, UpdateCause cause) {
        this.registryAccess = registryAccess;
        this.cause = cause;
    }

    /** As the game makes it: from a client packet or from the server's data load. */
    public TagsUpdatedEvent(RegistryAccess registryAccess, boolean fromClientPacket, boolean isIntegratedServerConnection) {
        this(registryAccess, fromClientPacket ? UpdateCause.CLIENT_PACKET_RECEIVED : UpdateCause.SERVER_DATA_LOAD);
    }

    public RegistryAccess getRegistryAccess() {
        return registryAccess;
    }

    public UpdateCause getUpdateCause() {
        return cause;
    }
}
