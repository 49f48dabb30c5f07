package dev.vellelio.core.age;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/** The pack's Ages in order: Dawn, then Age 0 to Age 9. Each is a ProgressiveStages stage of the same id. */
public enum AgeId {
    DAWN, AGE_0, AGE_1, AGE_2, AGE_3, AGE_4, AGE_5, AGE_6, AGE_7, AGE_8, AGE_9;

    private static final List<AgeId> ALL = List.of(values());

    private final String id = name().toLowerCase(Locale.ROOT);

    /** The id: "dawn", "age_0" .. "age_9". */
    public String id() {
        return id;
    }

    /** The Age of that id, or empty when it names none. */
    public static Optional<AgeId> byId(String id) {
        for (AgeId a : ALL) {
            if (a.id.equals(id)) {
                return Optional.of(a);
            }
        }
        return Optional.empty();
    }

    /** Every Age, in order. */
    public static List<AgeId> all() {
        return ALL;
    }
}
