// Stand-in for NeoForge's ToastAddEvent.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.components.toasts.Toast;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted on the game bus when a toast is about to show; cancel to drop it. */
public class ToastAddEvent extends Event implements ICancellableEvent {
    private final Toast toast;

    /** An event for a toast. */
    public ToastAddEvent(Toast toast) {
        this.toast = toast;
    }

    /** The toast. */
    public Toast getToast() {
        return toast;
    }
}
