// Stand-in for Minecraft's StatType: a kind of statistic, keyed by values (custom stats by id).
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

/** A kind of statistic; its stats are made on first use, one per value. */
public class StatType<T> {
    private final Map<T, Stat<T>> map = new HashMap<>();

    public synchronized Stat<T> get(T value) {
        return map.computeIfAbsent(value, v -> new Stat<>(this, v));
    }
}
