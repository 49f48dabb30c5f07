// Stand-in for Brandon's Core's ManagedBool: a synced boolean field of a tile.
package com.brandon3055.brandonscore.lib.datamanager;

/** A managed boolean value. */
public class ManagedBool {
    private final String name;
    private boolean value;

    public ManagedBool(String name) {
        this(name, false);
    }

    public ManagedBool(String name, boolean defaultValue) {
        this.name = name;
        this.value = defaultValue;
    }

    public boolean get() {
        return value;
    }

    public boolean set(boolean value) {
        this.value = value;
        return value;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
