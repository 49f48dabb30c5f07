// Stand-in for Minecraft's ServerStatsCounter: a player's statistics.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

/** Statistic values of one player. */
public class ServerStatsCounter {
    private final Map<Stat<?>, Integer> values = new HashMap<>();

    public int getValue(Stat<?> stat) {
        return values.getOrDefault(stat, 0);
    }

    public void setValue(Stat<?> stat, int value) {
        values.put(stat, value);
    }

    public void increment(Stat<?> stat, int amount) {
        setValue(stat, (int) Math.min((long) getValue(stat) + amount, Integer.MAX_VALUE));
    }
}
