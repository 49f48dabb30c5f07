// Stand-in for NeoForge's AddReloadListenerEvent.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

/** Posted on the game bus before the server's data is (re)loaded; listeners add their data loaders. */
public class AddReloadListenerEvent extends Event {
    private final RegistryAccess registryAccess;
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public AddReloadListenerEvent(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    /** Adds a loader, run after the game's own. */
    public void addListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** The loaders added, in order. */
    public List<PreparableReloadListener> getListeners() {
        return listeners;
    }

    public RegistryAccess getRegistryAccess() {
        return registryAccess;
    }
}
