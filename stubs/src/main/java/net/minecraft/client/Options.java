// Stand-in for Minecraft's Options: the client settings the tree reads.
package net.minecraft.client;

/** Client settings. */
public class Options {
    /** Every key binding; NeoForge appends the bindings mods register. */
    public KeyMapping[] keyMappings = new KeyMapping[0];
    /** Whether the HUD is hidden (F1). */
    public boolean hideGui;
}
