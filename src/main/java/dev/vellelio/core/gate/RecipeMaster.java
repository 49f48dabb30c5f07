package dev.vellelio.core.gate;

import dev.vellelio.core.age.AgeSnapshot;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Recipe Master — computes the live recipe set for an Age snapshot, and reports what it decided.
 *
 * <p>Each recipe is held as an {@link Entry} carrying its precomputed {@link GateRules.Classification},
 * so deciding a snapshot is a lookup per recipe. The live set is always returned as a fresh list.</p>
 */
public final class RecipeMaster {


    public record Entry(
            RecipeHolder<?> holder,
            String type,
            String serializer,
            String outputs,
            GateRules.Classification cls,
            boolean late
    ) {
        public ResourceLocation id() {
            return holder.id();
        }
    }


    private final GateRules.Settings settings;
    private final String tagSource;
    private final boolean misconfigured;
    private final List<String> notes;

    /**
     * ids caches the ids of these rows on its first call and is never rebuilt, so rows added or
     * edited after that are not reflected there.
     */
    private final List<Entry> entries = new ArrayList<>();

    /**
     * Every bad recipe is counted; only the first {@link #ERROR_CAP} are kept verbatim.
     */
    private static final int ERROR_CAP = 50;
    private final List<String> errors = new ArrayList<>();
    private int errorCount;

    /** Ids of every entry, built on first request. */
    private Set<ResourceLocation> ids;

    RecipeMaster(GateRules.Settings settings, String tagSource, boolean misconfigured, List<String> notes) {
        this.settings = settings;
        this.tagSource = tagSource;
        this.misconfigured = misconfigured;
        this.notes = List.copyOf(notes);
    }

    /** Adds one recipe's row. */
    void add(Entry e) {
        entries.add(e);
    }

    /** The backing list of rows, for callers in this package that edit it. */
    List<Entry> entriesMutable() {
        return entries;
    }

    /** Counts a bad recipe, and keeps the first {@link #ERROR_CAP} verbatim. */
    void error(String recipeId, String what) {
        errorCount++;
        if (errors.size() < ERROR_CAP) errors.add(recipeId + ": " + what);
    }

    public List<Entry> entries() {
        return Collections.unmodifiableList(entries);
    }

    public int size() {
        return entries.size();
    }

    /** Every recipe id the gate knows, whatever its verdict. */
    public synchronized Set<ResourceLocation> ids() {
        if (ids == null) {
            // Sized at twice the count so the set holds every id without rehashing at the default
            // 0.75 load factor.
            Set<ResourceLocation> s = new HashSet<>(entries.size() * 2);
            for (Entry e : entries) s.add(e.id());
            ids = Collections.unmodifiableSet(s);
        }
        return ids;
    }

    public GateRules.Settings settings() {
        return settings;
    }


    /**
     * The surviving recipes for this snapshot, as a fresh list; with the gate disabled, every recipe.
     */
    public List<RecipeHolder<?>> live(AgeSnapshot snap) {
        int mask = GateRules.mask(snap);
        List<RecipeHolder<?>> out = new ArrayList<>(entries.size());
        for (Entry e : entries) {
            // With the gate disabled, every recipe survives whatever its classification.
            if (settings.enabled() && !e.cls().keep(mask)) continue;
            out.add(e.holder());
        }
        return out;
    }


    public GateReport report(AgeSnapshot snap, long millis) {
        int mask = GateRules.mask(snap);

        GateReport r = new GateReport(Instant.now(), snap.unlockedIds(), settings.enabled(), misconfigured, tagSource);
        notes.forEach(r::note);

        int late = 0;
        int lateDropped = 0;
        int resolvedDropped = 0;

        for (Entry e : entries) {
            // Verdicts are recorded for every recipe even when the gate is disabled, so the report
            // shows what the gate would decide.
            GateRules.Verdict v = e.cls().verdict(mask);
            r.record(e.id().toString(), e.type(), e.serializer(), v, e.outputs());

            if (e.late()) {
                late++;
                if (!v.keep()) lateDropped++;
            } else if (!v.keep()) {
                // Dropped only because of its resolved classification: without it, the recipe
                // would have been kept.
                if (e.cls().resolved() != null && e.cls().keepWithoutResolved(mask)) resolvedDropped++;
            }
        }

        for (String err : errors) {
            // Splits at the first ": ", which error() put after the recipe id. Ids hold ':' but no
            // space, so "mod:foo: bad input" gives "mod:foo" and "bad input".
            int colon = err.indexOf(": ");
            r.error(colon < 0 ? err : err.substring(0, colon),
                    colon < 0 ? "" : err.substring(colon + 2));
        }
        // One placeholder row per error past the cap: with errorCount 53 and 50 kept, this adds
        // three "(more)" rows.
        for (int i = errors.size(); i < errorCount; i++) {
            r.error("(more)", "not kept verbatim");
        }
        r.finish(millis);

        // The late section appears only when there is something to report in it.
        if (late > 0 || resolvedDropped > 0) {
            r.late(late, lateDropped, resolvedDropped, 0L);
        }
        return r;
    }
}
