// Stand-in for Minecraft's Property: one named property of a block state.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/** A named property with a fixed set of values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    /** Every value the property can take, in order. */
    public abstract List<T> getPossibleValues();

    /** The name a value is written under. */
    public abstract String getName(T value);

    /** The value written under that name. */
    public abstract Optional<T> getValue(String name);

    /** All values as a collection. */
    public Collection<T> values() {
        return getPossibleValues();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Property<?> p && name.equals(p.name) && valueClass == p.valueClass
                && getPossibleValues().equals(p.getPossibleValues());
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + valueClass.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + getPossibleValues() + "}";
    }
}
