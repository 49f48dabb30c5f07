package dev.vellelio.core.proof;

import dev.vellelio.core.age.AgeId;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Per-team lifetime item counts: how much of each item flowed through a catch point while a given
 * Age was current. Nothing expires or resets on an age turn; items not counted yet simply have
 * no rows.
 *
 * The outer key is the Age in which the items were counted, so sums can be taken over all Ages
 * or from a given Age onward.
 *
 * Persistence lives in {@link TallyData}.
 */
public final class TallyCounts {

    private final EnumMap<AgeId, Map<String, Long>> byAge = new EnumMap<>(AgeId.class);

    /** n more of an item, processed while the given Age was current. */
    public void add(AgeId age, String item, long n) {
        // Zero or negative adds create no Age entry, so isEmpty stays true until a positive count
        // lands.
        if (n <= 0) {
            return;
        }
        byAge.computeIfAbsent(age, k -> new LinkedHashMap<>()).merge(item, n, Long::sum);
    }

    /**
     * Total over the items matching {@code item} counted while {@code from} was current or later.
     * Passing null makes this the lifetime total over all Ages.
     */
    public long sum(Predicate<String> item, AgeId from) {
        long total = 0;
        for (var e : byAge.entrySet()) {
            // Enum order decides "onward": Ages declared at or after from are included.
            if (from != null && e.getKey().compareTo(from) < 0) {
                continue;
            }
            for (var c : e.getValue().entrySet()) {
                if (item.test(c.getKey())) {
                    total += c.getValue();
                }
            }
        }
        return total;
    }

    /** Lifetime total of one exact item id. */
    public long total(String item) {
        return sum(item::equals, null);
    }

    /**
     * True only while no positive count has ever been added.
     */
    public boolean isEmpty() {
        return byAge.isEmpty();
    }

    /** Read access for persistence. Only the outer map is wrapped as unmodifiable; it is not a copy. */
    public Map<AgeId, Map<String, Long>> view() {
        return Collections.unmodifiableMap(byAge);
    }
}
