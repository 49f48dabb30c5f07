// Stand-in for NeoForge's IKeyConflictContext: when a key binding is active.
package net.neoforged.neoforge.client.settings;

/** The context in which a key binding is active. */
public interface IKeyConflictContext {
    /** Whether bindings of this context react now. */
    boolean isActive();
}
