// Stand-in for NeoForge's RegisterKeyMappingsEvent.
package net.neoforged.neoforge.client.event;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus to add key bindings to the options. */
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final Options options;

    /** An event adding to these options. */
    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    /** Adds a key binding. */
    public void register(KeyMapping key) {
        KeyMapping[] keys = Arrays.copyOf(options.keyMappings, options.keyMappings.length + 1);
        keys[keys.length - 1] = key;
        options.keyMappings = keys;
    }
}
