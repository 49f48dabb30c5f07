package dev.vellelio.core.command;

import dev.vellelio.core.age.AgeId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/** Pure stage-command planning. */
public final class StageRules {

    /**
     * Static helpers only; not instantiable.
     */
    private StageRules() {}

    /** Ages to grant for "stage N": every age up to N that is not held yet. */
    public static List<AgeId> agesToGrant(Set<AgeId> held, AgeId target) {
        List<AgeId> out = new ArrayList<>();
        // The early break assumes AgeId.all() runs in ascending ordinal order. The target itself
        // is included: with held {0} and target 2, this grants 1 and 2.
        for (AgeId a : AgeId.all()) {
            if (a.ordinal() > target.ordinal()) break;
            if (!held.contains(a)) out.add(a);
        }
        return out;
    }

    /** Ages to revoke for "stage N": only ages >= N, highest first. */
    public static List<AgeId> agesToRevoke(Set<AgeId> held, AgeId target) {
        List<AgeId> out = new ArrayList<>();
        // Walks ages highest first, so the break ends the walk at the first age below the target.
        // The target itself is revoked.
        for (AgeId a : AgeId.all().reversed()) {
            if (a.ordinal() < target.ordinal()) break;
            if (held.contains(a)) out.add(a);
        }
        return out;
    }

    /** "clear": held known ages go first, highest first, then every unknown id in sorted order. */
    public static List<String> clearOrder(Collection<String> held) {
        List<String> ages = new ArrayList<>();
        for (AgeId a : AgeId.all().reversed()) {
            if (held.contains(a.id())) ages.add(a.id());
        }
        // Ids with no matching AgeId come after all known ages, sorted by string.
        List<String> rest = held.stream().filter(s -> AgeId.byId(s).isEmpty()).sorted().toList();
        ages.addAll(rest);
        return ages;
    }

    public static List<String> listOrder(Collection<String> ids) {
        // Known ages sort by ordinal, and unknown ids sort after them with Integer.MAX_VALUE.
        // Ties, which only happen among unknown ids, fall back to natural string order. Duplicates
        // are dropped first.
        Comparator<String> c = Comparator.comparingInt(
                (String s) -> AgeId.byId(s).map(Enum::ordinal).orElse(Integer.MAX_VALUE))
                .thenComparing(Comparator.naturalOrder());
        return ids.stream().distinct().sorted(c).toList();
    }
}
