// Stand-in for Brandon's Core's ManagedString: a synced text field of a tile.
package com.brandon3055.brandonscore.lib.datamanager;

/** A managed text value. */
public class ManagedString {
    private final String name;
    private String value;

    public ManagedString(String name) {
        this(name, "");
    }

    public ManagedString(String name, String defaultValue) {
        this.name = name;
        this.value = defaultValue;
    }

    public String get() {
        return value;
    }

    public String set(String value) {
        this.value = value;
        return value;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }
}
