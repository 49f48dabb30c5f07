// Stand-in for NeoForge's RegisterClientReloadListenersEvent.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus to add reload listeners of the client resources (assets). */
public class RegisterClientReloadListenersEvent extends Event implements IModBusEvent {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    /** Adds a listener, run on every resource reload. */
    public void registerReloadListener(PreparableReloadListener listener) {
        // Only stored here, unlike NeoForge, which registers it on the resource manager at once.
        listeners.add(listener);
    }

    /** The listeners added, in order (for the host to run). */
    public List<PreparableReloadListener> getListeners() {
        return listeners;
    }
}
