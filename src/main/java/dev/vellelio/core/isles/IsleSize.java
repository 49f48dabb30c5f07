package dev.vellelio.core.isles;

import java.util.Locale;
import java.util.Optional;

/** The size class of a Drifting Isle, smallest first; its id is how the data names it. */
public enum IsleSize {
    SMALL, MEDIUM, LARGE;

    private final String id = name().toLowerCase(Locale.ROOT);

    /** "small", "medium" or "large". */
    public String id() {
        return id;
    }

    /** The size of that id, or empty. */
    public static Optional<IsleSize> byId(String id) {
        for (IsleSize s : values()) {
            if (s.id.equals(id)) {
                return Optional.of(s);
            }
        }
        return Optional.empty();
    }
}
