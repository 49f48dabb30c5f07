package dev.vellelio.core.loot;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * A format-independent walk over stored data that removes nested item stacks whose id the drop
 * predicate matches. Node access goes through {@link Nodes}.
 */
public final class PlacedContents {
    private PlacedContents() {
    }

    /**
     * Whether a list under {@code key} (inside {@code parentKey}) keeps its size: dropped stacks are
     * emptied in place instead of removed.
     */
    static boolean keepsSize(String parentKey, String key) {
        // In these lists an entry's position is its slot. Dropped stacks are emptied in place so
        // later entries keep their index, for example HandItems [a, X, b] becomes [a, {}, b].
        if ("ArmorItems".equals(key) || "HandItems".equals(key) || "tfc:contents".equals(key)) {
            return true;
        }
        // "items" keeps its size only under these parents; elsewhere dropped entries are removed
        // and the list shrinks.
        return "items".equals(key) && (
                "tfc:vessel".equals(parentKey)
                        || "tfc:barrel".equals(parentKey)
                        || "tfc:crucible".equals(parentKey));
    }

    /** Entity keys never descended into. */
    static final Set<String> ENTITY_SKIP = Set.of("Offers");

    /**
     * A stack is a compound with a string {@code id} and a numeric {@code count} or {@code Count}.
     */
    public static boolean isStack(Object node, Nodes n) {
        // A compound with an id but no numeric count is not a stack; it is walked into as an
        // ordinary compound.
        return n.isCompound(node) && n.string(node, "id") != null && (n.isNumber(node, "count") || n.isNumber(node, "Count"));
    }

    /**
     * Walks every entry at any depth and drops the stacks {@code drop} matches.
     *
     * @param apply mutating, or counting only
     * @return stacks dropped
     */
    public static int filter(Object root, Nodes n, Predicate<String> drop, boolean apply) {
        // The root has no key, so lists directly under it never keep their size.
        return node(root, null, n, drop, apply);
    }

    /**
     * The entity-side walk: every key of the entity except {@link #ENTITY_SKIP}, same drop rule.
     */
    public static int filterEntity(Object entity, Nodes n, Predicate<String> drop, boolean apply) {
        if (!n.isCompound(entity)) {
            return 0;
        }
        int removed = 0;
        for (String key : n.keys(entity)) {
            // Offers are not walked and add nothing to the count.
            if (!ENTITY_SKIP.contains(key)) {
                removed += entry(entity, null, key, n, drop, apply);
            }
        }
        return removed;
    }

    /**
     * Whether the entity is a {@code minecraft:item} entity whose {@code Item} is no longer a stack.
     */
    public static boolean itemEntityEmpty(Object entity, Nodes n) {
        // This is also true when Item is missing altogether, for example after the walk removed
        // it.
        return n.isCompound(entity) && "minecraft:item".equals(n.string(entity, "id"))
                && !isStack(n.get(entity, "Item"), n);
    }

    /**
     * Scalars hold no stacks and count 0.
     */
    private static int node(Object o, String key, Nodes n, Predicate<String> drop, boolean apply) {
        if (n.isCompound(o)) {
            return compound(o, key, n, drop, apply);
        }
        if (n.isList(o)) {
            // A list reached here is not under a key, such as a list inside a list, so it never
            // keeps its size.
            return list(o, false, n, drop, apply);
        }
        return 0;
    }

    private static int compound(Object c, String ownKey, Nodes n, Predicate<String> drop, boolean apply) {
        int removed = 0;
        // n.keys must return a copy, since entry may remove the key being visited.
        for (String key : n.keys(c)) {
            removed += entry(c, ownKey, key, n, drop, apply);
        }
        return removed;
    }

    private static int entry(Object c, String ownKey, String key, Nodes n, Predicate<String> drop, boolean apply) {
        Object v = n.get(c, key);
        // A dropped stack goes whole and counts 1. Stacks nested inside it are neither walked nor
        // counted.
        if (isStack(v, n) && drop.test(n.string(v, "id"))) {
            if (apply) {
                n.remove(c, key);
            }
            return 1;
        }
        if (n.isList(v)) {
            // keepsSize needs both the enclosing compound's key and this list's key.
            return list(v, keepsSize(ownKey, key), n, drop, apply);
        }
        // The key becomes the child compound's ownKey for its own lists.
        return node(v, key, n, drop, apply);
    }

    private static int list(Object l, boolean keepSize, Nodes n, Predicate<String> drop, boolean apply) {
        int removed = 0;
        // The walk goes backwards so removals do not shift entries not yet visited.
        for (int i = n.size(l) - 1; i >= 0; i--) {
            Object e = n.get(l, i);
            if (isStack(e, n) && drop.test(n.string(e, "id"))) {
                removed++;
                // With apply false, nothing changes and only the count is returned.
                if (apply && keepSize) {
                    n.empty(l, i);
                } else if (apply) {
                    n.remove(l, i);
                }
            } else if (slotEntryDropped(e, n, drop)) {
                // A slot entry holding a dropped stack goes as a whole
                removed++;
                // Slot entries are removed even in a size-keeping list, since they carry their own
                // slot number.
                if (apply) {
                    n.remove(l, i);
                }
            } else {
                // Elements are walked with a null key, so their direct lists never keep size.
                removed += node(e, null, n, drop, apply);
            }
        }
        return removed;
    }

    /**
     * Whether {@code e} is a slot entry (a non-stack compound with a numeric {@code slot} or
     * {@code Slot}) holding a stack that {@code drop} matches.
     */
    private static boolean slotEntryDropped(Object e, Nodes n, Predicate<String> drop) {
        // Only the entry's direct children are checked for a dropped stack.
        if (n.isCompound(e) && !isStack(e, n) && (n.isNumber(e, "slot") || n.isNumber(e, "Slot"))) {
            for (String key : n.keys(e)) {
                Object v = n.get(e, key);
                if (isStack(v, n) && drop.test(n.string(v, "id"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Access to a stored-data format's nodes, so the walk works on any of them.
     */
    public interface Nodes {
        /**
         * Implementations must return a key copy from keys and leave an entry that isStack rejects
         * after empty.
         */
        boolean isCompound(Object node);

        boolean isList(Object node);

        List<String> keys(Object compound);

        Object get(Object compound, String key);

        /** The child's value only if it is a string node, else null. */
        String string(Object compound, String key);

        /** Whether the child is a numeric node. */
        boolean isNumber(Object compound, String key);

        void remove(Object compound, String key);

        int size(Object list);

        Object get(Object list, int index);

        void remove(Object list, int index);

        /**
         * Empties the entry at {@code index} while keeping its place in the list.
         */
        void empty(Object list, int index);
    }
}
