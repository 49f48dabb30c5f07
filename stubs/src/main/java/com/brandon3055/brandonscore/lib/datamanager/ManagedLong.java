// Stand-in for Brandon's Core's ManagedLong: a synced long field of a tile.
package com.brandon3055.brandonscore.lib.datamanager;

/** A managed long value. */
public class ManagedLong {
    private final String name;
    private long value;

    public ManagedLong(String name) {
        this(name, 0L);
    }

    public ManagedLong(String name, long defaultValue) {
        this.name = name;
        this.value = defaultValue;
    }

    public long get() {
        return value;
    }

    public long set(long value) {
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
