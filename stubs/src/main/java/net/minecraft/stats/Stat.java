// Stand-in for Minecraft's Stat: one statistic, a value of a stat type.
package net.minecraft.stats;

/** A statistic: a type and the value it counts for. */
public record Stat<T>(StatType<T> type, T value) {
    public StatType<T> getType() {
        return type;
    }

    public T getValue() {
        return value;
    }
}
