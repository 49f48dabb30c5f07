package dev.vellelio.core.age;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/** The Ages the world has unlocked at one moment. Dawn is always open. */
public record AgeSnapshot(Set<AgeId> unlocked) {
    /** Only Dawn. */
    public static final AgeSnapshot DAWN = of(Set.of());

    /** A snapshot of the given Ages, with Dawn added. */
    public static AgeSnapshot of(Set<AgeId> ages) {
        EnumSet<AgeId> set = EnumSet.of(AgeId.DAWN);
        set.addAll(ages);
        return new AgeSnapshot(Collections.unmodifiableSet(set));
    }

    public boolean isUnlocked(AgeId age) {
        return unlocked.contains(age);
    }

    /** The ids of the unlocked Ages, in order. */
    public List<String> unlockedIds() {
        return unlocked.stream().map(AgeId::id).toList();
    }
}
