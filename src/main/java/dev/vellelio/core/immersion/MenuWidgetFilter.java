package dev.vellelio.core.immersion;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Which buttons are hidden on menus, as a list of fully qualified class names
 * and/or label translation keys.
 *
 * <p>Matching is exact on the class name or label key, after stripping the
 * entry. Null and blank entries are ignored.
 */
public final class MenuWidgetFilter {

    /** The default filter: the supplementaries config button. */
    public static final List<String> DEFAULT_HIDDEN =
            List.of("net.mehvahdjukaar.supplementaries.client.screens.ConfigButton");

    private MenuWidgetFilter() {}

    /** Whether a button with the given class name or label key should be hidden. */
    public static boolean hidden(Collection<? extends String> entries,
                                 String className, @Nullable String labelKey) {
        for (String raw : entries) {
            if (raw == null) {
                continue;
            }
            // strip() also removes Unicode whitespace, unlike trim().
            String entry = raw.strip();
            if (entry.isEmpty()) {
                continue;
            }
            // A null className or labelKey never matches, because entry is never null here. The
            // first match wins.
            if (entry.equals(className) || entry.equals(labelKey)) {
                return true;
            }
        }
        return false;
    }
}
