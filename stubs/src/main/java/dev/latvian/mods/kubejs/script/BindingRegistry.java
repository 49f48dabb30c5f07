// Stand-in for KubeJS' BindingRegistry: globals given to scripts.
package dev.latvian.mods.kubejs.script;

/** Where plugins add script globals. */
public interface BindingRegistry {
    /** A global: a value, or a class whose static members scripts use. */
    void add(String name, Object value);
}
