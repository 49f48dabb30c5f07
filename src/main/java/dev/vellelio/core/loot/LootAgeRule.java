package dev.vellelio.core.loot;

import dev.vellelio.core.age.AgeId;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The loot gate's decision, free of game state so it can be unit tested. The glue
 * ({@link AgeLoot}, {@link AgeLootModifier}) collects the inputs from the roll and calls this.
 */
public final class LootAgeRule {
    private LootAgeRule() {
    }

    /**
     * Whether an item is kept. Disabled items never are; an item without an age ({@code null}) or of
     * Dawn always is; otherwise its age must be unlocked.
     */
    public static boolean keep(AgeId age, boolean disabled, Set<AgeId> unlocked) {
        // Disabled wins over everything, even a Dawn or ageless item.
        if (disabled) {
            return false;
        }
        // Dawn items are kept even when the unlocked set lacks Dawn.
        return age == null || age == AgeId.DAWN || unlocked.contains(age);
    }

    /** The ages named by the stage ids, always including Dawn; unknown ids are ignored. */
    public static EnumSet<AgeId> ages(Collection<String> stageIds) {
        // Dawn is seeded first, so the result is never empty; repeated ids collapse in the
        // EnumSet.
        EnumSet<AgeId> out = EnumSet.of(AgeId.DAWN);
        for (String id : stageIds) {
            AgeId.byId(id).ifPresent(out::add);
        }
        return out;
    }

    /**
     * Removes everything the rule does not keep, in place, and returns the count removed.
     */
    public static <T> int filter(List<T> loot, Function<T, AgeId> age, Predicate<T> disabled, Set<AgeId> unlocked) {
        int before = loot.size();
        // age and disabled are each evaluated once per element.
        loot.removeIf(t -> !keep(age.apply(t), disabled.test(t), unlocked));
        // For example, 5 stacks before and 3 after gives 2.
        return before - loot.size();
    }
}
