package dev.vellelio.core.immersion;

import com.google.gson.JsonElement;

import dev.vellelio.core.age.AgeId;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

/**
 * The immutable per-age view the EMI bridge renders from: the current
 * unlocked set plus what each lock class hides. A plain final class with no
 * EMI references; it carries no thresholds, only the resolved lock answers.
 */
public final class EmiAgeView {
    /** The age value that always locks. */
    public static final String DISABLED = "disabled";
    /** The loot namespace: recipe ids shaped {@code emi_loot:/<type>/<mod>/...}. */
    public static final String EMI_LOOT = "emi_loot";

    private final Set<AgeId> unlocked;
    private final Set<String> lockedNamespaces;
    /** Identity-based sets: lookups compare entries by reference. */
    private final Set<Object> lockedItems;
    private final Set<Object> lockedFluids;

    private EmiAgeView(
            Set<AgeId> unlocked,
            Set<String> lockedNamespaces,
            Set<Object> lockedItems,
            Set<Object> lockedFluids
    ) {
        this.unlocked = unlocked;
        this.lockedNamespaces = lockedNamespaces;
        this.lockedItems = lockedItems;
        this.lockedFluids = lockedFluids;
    }

    /** The fail-open view: every age unlocked, nothing locked. */
    public static final EmiAgeView OPEN = new EmiAgeView(
            Set.copyOf(AgeId.all()), Set.of(), Set.of(), Set.of());

    /**
     * Resolves a view through functions, keeping the EMI types out of this
     * class. {@code itemAge}/{@code fluidAge} give each entry's age value;
     * the id functions back the namespace rules.
     */
    public static <I, F> EmiAgeView build(
            Collection<String> stagePaths,
            Map<String, AgeId> namespaces,
            Iterable<I> items,
            Function<I, String> itemId,
            Function<I, String> itemAge,
            Iterable<F> fluids,
            Function<F, String> fluidId,
            Function<F, String> fluidAge
    ) {
        Set<AgeId> open = unlocked(stagePaths);
        Set<String> lockedNs = new HashSet<>();
        // A namespace is locked while its mapped age is not yet unlocked.
        namespaces.forEach((namespace, age) -> {
            if (!open.contains(age)) {
                lockedNs.add(namespace);
            }
        });
        // The unlocked set is wrapped, not copied, and the local EnumSet is not exposed anywhere
        // else.
        return new EmiAgeView(
                Collections.unmodifiableSet(open),
                Set.copyOf(lockedNs),
                lockedSet(items, itemId, itemAge, open, lockedNs),
                lockedSet(fluids, fluidId, fluidAge, open, lockedNs));
    }

    /**
     * The unlocked ages from the given stage paths: Dawn plus every tier
     * named. Unknown paths are ignored.
     */
    public static Set<AgeId> unlocked(Collection<String> stagePaths) {
        // EnumSet keeps DAWN always present and iterates in declaration order. A null collection
        // yields only DAWN.
        Set<AgeId> out = EnumSet.of(AgeId.DAWN);
        if (stagePaths != null) {
            for (String s : stagePaths) {
                AgeId.byId(s).ifPresent(out::add);
            }
        }
        return out;
    }

    private static <T> Set<Object> lockedSet(
            Iterable<T> all, Function<T, String> id, Function<T, String> tagAge, Set<AgeId> open, Set<String> lockedNs
    ) {
        // Entries are compared by reference, not equals. itemLocked and fluidLocked only hit when
        // given the very instances that were iterated here.
        Set<Object> out = Collections.newSetFromMap(new IdentityHashMap<>());
        for (T t : all) {
            if (locked(tagAge.apply(t), namespace(id.apply(t)), open, lockedNs)) {
                out.add(t);
            }
        }
        return Collections.unmodifiableSet(out);
    }

    /**
     * The lock rule: a known age value decides on its own, with the
     * {@link #DISABLED} value always locked; untagged entries and unknown
     * values fall to the namespace rule.
     */
    static boolean locked(String tagAge, String namespace, Set<AgeId> open, Set<String> lockedNs) {
        // DISABLED is checked before age parsing. A known age tag decides on its own, so it can
        // unlock an item even inside a locked namespace.
        if (tagAge != null) {
            if (DISABLED.equals(tagAge)) {
                return true;
            }
            Optional<AgeId> age = AgeId.byId(tagAge);
            if (age.isPresent()) {
                return !open.contains(age.get());
            }
        }
        // An untagged entry or an unrecognized tag value is locked only through its id's
        // namespace.
        return namespace != null && lockedNs.contains(namespace);
    }

    /** Parses the {@code {"namespaces": {mod: age}}} map. */
    public static Map<String, AgeId> parseNamespaces(JsonElement json) {
        Map<String, AgeId> out = new LinkedHashMap<>();
        if (json != null && json.isJsonObject()) {
            JsonElement ns = json.getAsJsonObject().get("namespaces");
            if (ns != null && ns.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : ns.getAsJsonObject().entrySet()) {
                    // Objects, arrays and JSON null are skipped. Primitive values that name no
                    // known age are dropped as well.
                    if (!e.getValue().isJsonPrimitive()) {
                        continue;
                    }
                    AgeId.byId(e.getValue().getAsString()).ifPresent(a -> out.put(e.getKey(), a));
                }
            }
        }
        return out;
    }

    /** The unlocked ages. */
    public Set<AgeId> unlockedAges() {
        return unlocked;
    }

    /** The current age: the highest unlocked tier. */
    public AgeId age() {
        // Same highest-ordinal rule as AgeStatus.current. DAWN is always in the set, so DAWN is
        // the floor.
        AgeId best = AgeId.DAWN;
        for (AgeId a : unlocked) {
            if (a.ordinal() > best.ordinal()) {
                best = a;
            }
        }
        return best;
    }

    /** Whether a namespace is locked; null is never locked. */
    public boolean namespaceLocked(String namespace) {
        return namespace != null && lockedNamespaces.contains(namespace);
    }

    /** The id-based hide filter, by the id's namespace. */
    public boolean idLocked(String id) {
        return namespaceLocked(namespace(id));
    }

    public boolean itemLocked(Object item) {
        return lockedItems.contains(item);
    }

    public boolean fluidLocked(Object fluid) {
        return lockedFluids.contains(fluid);
    }

    /** Categories: locked when the category id's namespace is. */
    public boolean categoryLocked(String categoryId) {
        return idLocked(categoryId);
    }

    /** Recipes: locked when either the category or, for loot rows, the drop's source mod is. */
    public boolean recipeLocked(String categoryId, String recipeId) {
        if (categoryLocked(categoryId)) {
            return true;
        }
        // The drop's source mod is checked only for rows in the emi_loot category.
        return EMI_LOOT.equals(namespace(categoryId))
                && namespaceLocked(lootNamespace(recipeId));
    }

    /** {@code emi_loot:/<type>/<mod>/...} -> {@code mod}, the drop's source namespace. */
    static String lootNamespace(String recipeId) {
        if (recipeId != null && recipeId.startsWith(EMI_LOOT + ":/")) {
            // Example: "emi_loot:/entity/minecraft/zombie" leaves "entity/minecraft/zombie", so
            // parts[1] is "minecraft". With fewer than two segments the result is null, which
            // never counts as locked.
            String[] parts = recipeId.substring(EMI_LOOT.length() + 2).split("/");
            return parts.length >= 2 ? parts[1] : null;
        }
        return null;
    }

    static String namespace(String id) {
        if (id == null) {
            return null;
        }
        // Only the first colon splits the id, so "a:b:c" gives "a".
        int colon = id.indexOf(':');
        // A bare path without a namespace belongs to minecraft.
        return colon < 0 ? "minecraft" : id.substring(0, colon);
    }

    // -- report helpers ----

    public int lockedItemCount() {
        return lockedItems.size();
    }

    public int lockedFluidCount() {
        return lockedFluids.size();
    }

    public Set<String> lockedNamespaces() {
        return lockedNamespaces;
    }

    /** One-line summary of the age and the lock counts. */
    public String summary() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("age", age().id());
        m.put("locked items", lockedItems.size());
        m.put("locked fluids", lockedFluids.size());
        m.put("locked mods", lockedNamespaces.size());
        // LinkedHashMap keeps the key order, e.g. "{age=..., locked items=3, locked fluids=0,
        // locked mods=2}".
        return m.toString();
    }

    /** {@code namespace -> count} over raw ids. */
    public static Map<String, Integer> countByNamespace(Iterable<String> ids) {
        Map<String, Integer> out = new HashMap<>();
        for (String id : ids) {
            // A null id is counted under a null key, which HashMap accepts.
            out.merge(namespace(id), 1, Integer::sum);
        }
        return out;
    }
}
