// Stand-in for FML's ModConfigEvent (net.neoforged.fml.event.config.ModConfigEvent), posted on the mod bus.
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.config.ModConfig;

/** A mod's config was loaded or reloaded; its values can be read now. */
public abstract class ModConfigEvent extends Event {
    private final ModConfig config;

    protected ModConfigEvent(ModConfig config) {
        this.config = config;
    }

    /** The config concerned. */
    public ModConfig getConfig() {
        return config;
    }

    /** The config was read from its file for the first time (per load). */
    public static class Loading extends ModConfigEvent {
        public Loading(ModConfig config) {
            super(config);
        }
    }

    /** The config was read again while loaded. */
    public static class Reloading extends ModConfigEvent {
        public Reloading(ModConfig config) {
            super(config);
        }
    }
}
