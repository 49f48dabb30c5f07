// Stand-in for KubeJS' KubeJSPlugin: a mod's KubeJS integration, listed in kubejs.plugins.txt.
package dev.latvian.mods.kubejs.plugin;

import dev.latvian.mods.kubejs.script.BindingRegistry;

/** A KubeJS plugin. */
public interface KubeJSPlugin {
    /** Adds script globals. */
    default void registerBindings(BindingRegistry bindings) {
    }
}
