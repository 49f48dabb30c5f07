package dev.vellelio.core.loot;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.age.AgeIndex;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.config.ServerConfig;

import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;

/** Loot-filter passes over structure template contents: block contents and structure entities. */
public final class TemplateContents {
    /**
     * Counters only feed counts(). They are atomic so increments from any thread are not lost.
     */
    private static final AtomicLong PLACED = new AtomicLong();
    private static final AtomicLong REMOVED = new AtomicLong();
    private static final AtomicLong ENTITIES = new AtomicLong();

    private TemplateContents() {}

    /** Whole-structure-template pass. Returns {@code nbt} untouched (same instance) when nothing
     *  changes, otherwise a filtered copy. */
    public static CompoundTag filter(CompoundTag nbt) {
        Predicate<String> drop = serverDrop(nbt);
        if (drop == null) return nbt;
        PLACED.incrementAndGet();
        // The final false makes this a count-only pass over the original tag. PLACED counts every
        // filtered template, whether or not anything is removed.
        if (PlacedContents.filter(nbt, NbtContents.NODES, drop, false) == 0) return nbt;
        // Only copy and strip when the dry run found something to remove.
        CompoundTag copy = nbt.copy();
        REMOVED.addAndGet(PlacedContents.filter(copy, NbtContents.NODES, drop, true));
        return copy;
    }

    /** Structure-entity pass. May mutate {@code nbt} in place; returns {@code null} when an item
     *  entity is left empty. */
    public static CompoundTag filterEntity(CompoundTag nbt) {
        Predicate<String> drop = serverDrop(nbt);
        if (drop == null) return nbt;
        ENTITIES.incrementAndGet();
        int removed = PlacedContents.filterEntity(nbt, NbtContents.NODES, drop, true);
        if (removed == 0) return nbt;
        REMOVED.addAndGet(removed);
        // null is returned only when something was removed and the item entity ends up empty.
        // Unchanged entities always come back as the same instance.
        return PlacedContents.itemEntityEmpty(nbt, NbtContents.NODES) ? null : nbt;
    }

    /** Server-side drop predicate shared by {@link #filter} and {@link #filterEntity};
     *  {@code null} when the pass should be skipped. */
    private static Predicate<String> serverDrop(CompoundTag nbt) {
        if (nbt == null || !ServerConfig.lootFilter()) return null;
        AgeIndex idx = AgeIndex.current();
        // With nothing age-gated or disabled, the pass is skipped before any age snapshot is
        // taken.
        if (idx.items().isEmpty() && idx.disabledItems().isEmpty()) return null;
        // One snapshot per template pass.
        Set<AgeId> unlocked = AgeService.currentSnapshot().unlocked();
        // The predicate captures this index and unlocked set, so a pass already under way never
        // sees later changes.
        return id -> NbtContents.dropped(id, idx, unlocked);
    }

    /** Read-only {placed, removed, entities} for diagnostics/tests. */
    public static long[] counts() {
        return new long[] {PLACED.get(), REMOVED.get(), ENTITIES.get()};
    }
}
