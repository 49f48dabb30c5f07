package dev.vellelio.core.shrine;

import dev.vellelio.core.age.AgeId;

import java.util.Optional;
import java.util.Set;

/**
 * Pure, Minecraft-free rules of the shrine: which Age is reached, which tier is worked, what blocks
 * the Gathering, and the prayer's arithmetic. Tier n is worked in Age n and its awakening opens
 * Age n+1; Age IX (the Singularity) has every tier awake.
 */
public final class ShrineRules {
    /** How much an abandoned prayer loses per tick. */
    static final int PRAYER_DECAY = 2;

    private ShrineRules() {
    }

    /** Why the Gathering of Ages cannot be held, in the order they are checked. */
    public enum GatheringBlock {
        /** Age IX is not reached. */
        NOT_SINGULARITY,
        /** The shrine is broken. */
        BROKEN,
        /** The shrine is being consecrated. */
        MAINTENANCE,
        /** The Gathering already happened. */
        DONE,
        /** A tier's relic is not on its plinth. */
        RELIC_MISSING,
        /** A tier's relic is lent out. */
        RELIC_LENT
    }

    /** The highest Age among {@code unlocked}; Dawn when none is. */
    public static AgeId highest(Set<AgeId> unlocked) {
        AgeId best = AgeId.DAWN;
        for (AgeId a : unlocked) {
            if (a.ordinal() > best.ordinal()) best = a;
        }
        return best;
    }

    /** The number of awakened tiers, 0..9: Age n has n tiers awake. */
    public static int awakened(Set<AgeId> unlocked) {
        return Math.max(0, Math.min(ShrineData.TIERS, highest(unlocked).ordinal() - AgeId.AGE_0.ordinal()));
    }

    /** The tier worked now: n in Age n (0..8); empty at Dawn and in Age IX. */
    public static Optional<Integer> currentTier(Set<AgeId> unlocked) {
        AgeId h = highest(unlocked);
        if (h == AgeId.DAWN || h == AgeId.AGE_9) return Optional.empty();
        return Optional.of(h.ordinal() - AgeId.AGE_0.ordinal());
    }

    /**
     * The first reason the Gathering is refused, or empty when it may be held.
     *
     * @param present tiers whose relic lies on its plinth
     * @param lent    tiers whose relic is lent out
     */
    public static Optional<GatheringBlock> gatheringBlock(Set<AgeId> unlocked, boolean gathered, boolean maintenance,
                                                          boolean intact, Set<Integer> present, Set<Integer> lent) {
        if (highest(unlocked) != AgeId.AGE_9) return Optional.of(GatheringBlock.NOT_SINGULARITY);
        if (!intact) return Optional.of(GatheringBlock.BROKEN);
        if (maintenance) return Optional.of(GatheringBlock.MAINTENANCE);
        if (gathered) return Optional.of(GatheringBlock.DONE);
        Optional<Integer> missing = firstMissingRelic(present);
        if (missing.isPresent()) {
            return Optional.of(lent.contains(missing.get()) ? GatheringBlock.RELIC_LENT : GatheringBlock.RELIC_MISSING);
        }
        return Optional.empty();
    }

    /** The lowest tier 0..8 whose relic is not present. */
    public static Optional<Integer> firstMissingRelic(Set<Integer> present) {
        for (int t = 0; t < ShrineData.TIERS; t++) {
            if (!present.contains(t)) return Optional.of(t);
        }
        return Optional.empty();
    }

    /** How many must pray for the Gathering: half the players online, rounded up, at least one. */
    public static int gatheringChorus(int players) {
        return Math.max(1, (players + 1) / 2);
    }

    /** Ticks a prayer takes: {@code ticks} shared among those praying, never below {@code minTicks}. */
    public static int prayerTarget(int ticks, int minTicks, int praying) {
        return Math.max(minTicks, ticks / Math.max(1, praying));
    }

    /** One tick of prayer: it grows while anyone prays and fades back to 0 otherwise. */
    public static int stepProgress(int progress, int praying) {
        return praying > 0 ? progress + 1 : Math.max(0, progress - PRAYER_DECAY);
    }

    /** A text bar of {@code width} cells, filled by the share of the target reached. */
    public static String bar(int progress, int target, int width) {
        int filled = target <= 0 ? width : (int) Math.max(0, Math.min(width, (long) progress * width / target));
        return "■".repeat(filled) + "□".repeat(width - filled);
    }
}
