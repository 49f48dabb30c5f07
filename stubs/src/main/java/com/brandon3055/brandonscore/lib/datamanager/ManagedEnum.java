// Stand-in for Brandon's Core's ManagedEnum: a synced enum field of a tile.
package com.brandon3055.brandonscore.lib.datamanager;

/** A managed enum value. */
public class ManagedEnum<T extends Enum<T>> {
    private final String name;
    private T value;

    public ManagedEnum(String name, T defaultValue) {
        this.name = name;
        this.value = defaultValue;
    }

    public T get() {
        return value;
    }

    public T set(T value) {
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
