// Stand-in for Brandon's Core's ManagedDouble: a synced double field of a tile.
package com.brandon3055.brandonscore.lib.datamanager;

/** A managed double value. */
public class ManagedDouble {
    private final String name;
    private double value;

    public ManagedDouble(String name) {
        this(name, 0D);
    }

    public ManagedDouble(String name, double defaultValue) {
        this.name = name;
        this.value = defaultValue;
    }

    public double get() {
        return value;
    }

    public double set(double value) {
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
