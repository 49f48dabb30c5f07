package dev.vellelio.core.perf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Which mods TFCRegistryAPI's enum scan has to read.
 *
 * <p>Only a mod that is, or that depends on, one of the {@link #ROOTS} is kept, so the
 * scan stops at those.
 */
public final class RegistryScanScope {
    /** TFC itself and TFCRegistryAPI. */
    public static final Set<String> ROOTS = Set.of("tfc", "tfcregistryapi");

    private RegistryScanScope() {}

    /** A mod file, its id, and the ids of the mods it requires or references. */
    public record ModEntry(String file, String modId, Collection<String> dependencies) {}

    /** True if the mod is, or depends on, one of {@code roots}. */
    public static boolean touchesRoots(ModEntry mod, Set<String> roots) {
        // A root mod is itself kept.
        if (roots.contains(mod.modId())) {
            return true;
        }
        // Only direct dependencies are checked, so a mod that depends only on a dependent of a
        // root is not kept.
        for (String dep : mod.dependencies()) {
            if (roots.contains(dep)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The kept files. One file can hold several mods, so a file is kept when it holds any
     * matching mod, and de-duplicated.
     */
    public static Set<String> selectFiles(List<ModEntry> mods, Set<String> roots) {
        Set<String> files = new HashSet<>();
        for (ModEntry mod : mods) {
            if (touchesRoots(mod, roots)) {
                // The set keeps a file once even when it holds several matching mods.
                files.add(mod.file());
            }
        }
        return files;
    }

    /** The mods worth scanning ({@code view} maps each to its entry); every mod in a kept file is kept. */
    public static <T> List<T> select(List<T> mods, Function<T, ModEntry> view, Set<String> roots) {
        // Entries are built once, and index i in entries matches index i in mods.
        List<ModEntry> entries = new ArrayList<>(mods.size());
        for (T mod : mods) {
            entries.add(view.apply(mod));
        }
        Set<String> files = selectFiles(entries, roots);
        List<T> out = new ArrayList<>();
        for (int i = 0; i < mods.size(); i++) {
            // Input order is kept. A mod that touches no root is still kept if it shares a file
            // with one that does. An empty list gives an empty list.
            if (files.contains(entries.get(i).file())) {
                out.add(mods.get(i));
            }
        }
        return out;
    }
}
