package dev.vellelio.core.compat.kubejs;

import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.script.BindingRegistry;

/** Publishes {@code VelleLio} into every KubeJS script context. */
public final class VellelioKubeJSPlugin implements KubeJSPlugin {

    @Override
    public void registerBindings(BindingRegistry bindings) {
        // Scripts reach the class by exactly this name, with this capitalization.
        bindings.add("VelleLio", VelleLioJS.class);
    }
}
