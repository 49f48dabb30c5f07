package dev.vellelio.core.immersion;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.vellelio.core.age.AgeId;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Age gating for keybindings and screens by their owning mod.
 *
 * <p>A key or screen is locked when its owning mod's gate age is unreached, or
 * when the mod is marked {@code never}. Keys are mapped to mods by translation
 * key; screens by the package of their class. Screens without a listed owner
 * stay open.
 */
public final class KeyGate {

    /**
     * Parsing compares against this exactly, with no trimming or case folding, unlike
     * InventoryTab's check.
     */
    public static final String NEVER = "never";

    /**
     * Parsed gate table.
     *
     * <p>Every value in {@code keys} and {@code packages} is a key of
     * {@code mods} or {@code never}; {@link #parse} drops violators.
     *
     * @param mods         mod id → gate age
     * @param openPackages screen packages that always stay open, whatever mod
     *                     owns them. Takes precedence over {@code packages}.
     */
    public record Table(Map<String, AgeId> mods, Set<String> never,
                        Map<String, String> keys, Map<String, String> packages,
                        Set<String> openPackages) {
        public static final Table EMPTY = new Table(Map.of(), Set.of(), Map.of(), Map.of(), Set.of());

        /**
         * The copies make the table immutable. Map.copyOf and Set.copyOf throw
         * NullPointerException on a null collection, key or element.
         */
        public Table {
            mods = Map.copyOf(mods);
            never = Set.copyOf(never);
            keys = Map.copyOf(keys);
            packages = Map.copyOf(packages);
            openPackages = Set.copyOf(openPackages);
        }

        /** The owning mod of a keybind, by its translation key. */
        public Optional<String> modOfKey(String keyName) {
            // An unlisted key has no owner and is therefore ungated.
            return keyName == null ? Optional.empty() : Optional.ofNullable(keys.get(keyName));
        }

        /** The owning mod of a screen class, by the longest matching package prefix. */
        public Optional<String> modOfClass(String className) {
            if (className == null) {
                return Optional.empty();
            }
            // Longest prefix first: walk up the package boundaries of the class.
            for (int end = className.lastIndexOf('.'); end > 0; end = className.lastIndexOf('.', end - 1)) {
                String pkg = className.substring(0, end);
                // An open package wins over any shorter configured prefix.
                if (openPackages.contains(pkg)) {
                    return Optional.empty();
                }
                String mod = packages.get(pkg);
                if (mod != null) {
                    return Optional.of(mod);
                }
            }
            return Optional.empty();
        }

        public Optional<AgeId> ageOf(String mod) {
            return mod == null ? Optional.empty() : Optional.ofNullable(mods.get(mod));
        }
    }

    private KeyGate() {}

    /**
     * A gated access is blocked when the world has not reached the mod's age.
     * No owning mod ({@code modAge} empty) means the key is not gated at all.
     */
    public static boolean locked(Optional<AgeId> modAge, AgeId world, boolean creative) {
        // Creative unlocks every gated key, whatever the age.
        return modAge.isPresent() && !ViewerGate.open(AgeStatus.reached(world, modAge.get()), creative);
    }

    /** Whether a keybinding, by translation key, is locked. */
    public static boolean keyLocked(Table table, String keyName, AgeId world, boolean creative) {
        return modLocked(table, table.modOfKey(keyName), world, creative);
    }

    /** Whether a screen, by class name, is locked. */
    public static boolean screenLocked(Table table, String screenClass, AgeId world, boolean creative) {
        return modLocked(table, table.modOfClass(screenClass), world, creative);
    }

    /**
     * Whether a locked screen's menu must be closed: it is the player's own menu
     * and the current screen no longer shows it.
     */
    public static boolean closesMenu(Object lockedScreenMenu, Object playerMenu, Object currentScreenMenu) {
        // Menus are compared by identity, not equals().
        return lockedScreenMenu != null && lockedScreenMenu == playerMenu && currentScreenMenu != lockedScreenMenu;
    }

    static boolean modLocked(Table table, Optional<String> mod, AgeId world, boolean creative) {
        // Never mods are kept out of mods, so this check must come first. Otherwise ageOf would
        // find no age and treat them as ungated.
        if (mod.isPresent() && table.never().contains(mod.get())) {
            // Always locked unless the player is in creative.
            return !ViewerGate.open(false, creative);
        }
        return locked(mod.flatMap(table::ageOf), world, creative);
    }

    /** Bad entries are dropped rather than thrown. */
    public static Table parse(JsonElement json) {
        if (json == null || !json.isJsonObject()) {
            return Table.EMPTY;
        }
        JsonObject root = json.getAsJsonObject();

        Map<String, AgeId> mods = new LinkedHashMap<>();
        Set<String> never = new LinkedHashSet<>();
        for (Map.Entry<String, String> e : strings(root, "mods").entrySet()) {
            // A never mod goes only into the never set, not into mods.
            if (NEVER.equals(e.getValue())) {
                never.add(e.getKey());
                continue;
            }
            // A mod with an unknown age is dropped, and keys and packages pointing at it are
            // dropped with it.
            AgeId.byId(e.getValue()).ifPresent(a -> mods.put(e.getKey(), a));
        }

        // Mods must be parsed before keys and packages, which are filtered against them.
        Map<String, String> keys = new LinkedHashMap<>();
        strings(root, "keys").forEach((k, mod) -> {
            if (mods.containsKey(mod) || never.contains(mod)) {
                keys.put(k, mod);
            }
        });

        Map<String, String> packages = new LinkedHashMap<>();
        strings(root, "packages").forEach((p, mod) -> {
            if ((mods.containsKey(mod) || never.contains(mod)) && !p.isBlank()) {
                packages.put(p, mod);
            }
        });

        Set<String> open = new LinkedHashSet<>();
        JsonElement openJson = root.get("open_packages");
        if (openJson != null && openJson.isJsonArray()) {
            for (JsonElement e : openJson.getAsJsonArray()) {
                // Numbers and booleans are kept as their string form. Objects, arrays and nulls
                // are skipped.
                if (e.isJsonPrimitive() && !e.getAsString().isBlank()) {
                    open.add(e.getAsString());
                }
            }
        }
        return new Table(mods, never, keys, packages, open);
    }

    private static Map<String, String> strings(JsonObject root, String member) {
        Map<String, String> out = new LinkedHashMap<>();
        JsonElement e = root.get(member);
        if (e == null || !e.isJsonObject()) {
            return out;
        }
        // Only primitive members count, so nested objects, arrays and JSON nulls are skipped.
        for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
            if (m.getValue().isJsonPrimitive()) {
                out.put(m.getKey(), m.getValue().getAsString());
            }
        }
        return out;
    }
}
