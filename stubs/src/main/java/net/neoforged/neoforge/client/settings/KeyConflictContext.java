// Stand-in for NeoForge's KeyConflictContext: the standard key binding contexts.
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

/** Universal, in a screen, or in game (no screen open). */
public enum KeyConflictContext implements IKeyConflictContext {
    /** Active everywhere. */
    UNIVERSAL {
        @Override
        public boolean isActive() {
            return true;
        }
    },
    /** Active while a screen is open. */
    GUI {
        @Override
        public boolean isActive() {
            return Minecraft.getInstance().screen != null;
        }
    },
    /** Active while no screen is open. */
    IN_GAME {
        @Override
        public boolean isActive() {
            return Minecraft.getInstance().screen == null;
        }
    }
}
