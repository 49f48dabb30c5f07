package dev.vellelio.core.hardship;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.immersion.AgeStatus;

import java.util.Locale;
import java.util.Optional;

/**
 * The Cave Dweller hunts a world only while its age is short of
 * {@code hardship.caveDwellerUntilAge} (Age 2 by default). {@code "never"} keeps
 * the creature hunting for the whole game.
 */
public final class CaveDwellerGate {

    /** The creature's registry id. */
    public static final String ENTITY_ID = "cave_dweller:cave_dweller";

    /** The creature mod's namespace. */
    public static final String SOUND_NAMESPACE = "cave_dweller";

    /** Default for {@code caveDwellerUntilAge}: the hunt ends with Age 2. */
    public static final AgeId DEFAULT_UNTIL = AgeId.AGE_2;

    /** The {@code caveDwellerUntilAge} value that keeps the creature hunting always. */
    public static final String NEVER = "never";

    private CaveDwellerGate() {}

    /**
     * The age at which the hunt ends, empty when {@code value} is {@code never}
     * (case-insensitive) — which keeps the hunt for the whole game. Unknown ages
     * fall back to the default.
     */
    public static Optional<AgeId> until(String value) {
        // Checked first, so a blank-padded or upper-case "never" is not passed to AgeId.byId.
        if (isNever(value)) {
            return Optional.empty();
        }
        // Any other string, a misspelt age included, yields the default cutoff rather than
        // failing.
        return Optional.of(AgeId.byId(value).orElse(DEFAULT_UNTIL));
    }

    /** True if {@code value} is an age id ({@code age_2}, {@code age_7}, …) or {@code never}. */
    public static boolean isValid(Object value) {
        return value instanceof String s && (isNever(s) || AgeId.byId(s).isPresent());
    }

    /**
     * True while the creature hunts, i.e. the world age is still short of
     * {@code until}. An empty {@code until} ({@link #NEVER}) keeps it hunting for the
     * whole game.
     */
    public static boolean hunts(AgeId current, Optional<AgeId> until) {
        // orElse(true): with no cutoff the creature hunts in every age. GridLock.active uses false
        // here, because there "never" means no lock at all.
        return until.map(a -> !AgeStatus.reached(current, a)).orElse(true);
    }

    private static boolean isNever(String value) {
        // Locale.ROOT keeps lowercasing independent of the server's default locale, so " NEVER "
        // still matches.
        return value != null && value.trim().toLowerCase(Locale.ROOT).equals(NEVER);
    }
}
