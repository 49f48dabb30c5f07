package dev.vellelio.core.hardship;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.immersion.AgeStatus;

import java.util.Locale;
import java.util.Optional;

/**
 * Pure logic of {@code hardship.toolRuleUntilAge}: below the configured age, blocks in
 * {@code vellelio:needs_tool_early} cannot be broken without the correct tool, and blocks outside
 * an active dawn list cannot be broken at all. At and beyond the age nothing changes.
 */
public final class ToolRule {

    /**
     * Fallback for a string that does not name an age; {@code never} stays the off switch.
     */
    public static final AgeId DEFAULT_UNTIL = AgeId.AGE_0;

    public static final String NEVER = "never";

    private ToolRule() {}

    /**
     * The {@code toolRuleUntilAge} knob: {@code "never"} (case-insensitive) disables the rule,
     * any other value names the age below which the rule holds, falling back to
     * {@link #DEFAULT_UNTIL}. Shared by the server gate and the client cache.
     */
    public static Optional<AgeId> until(String value) {
        if (isNever(value)) return Optional.empty();
        // An unknown, misspelt or null value falls back to DEFAULT_UNTIL instead of switching the
        // rule off.
        return Optional.of(AgeId.byId(value).orElse(DEFAULT_UNTIL));
    }

    /** Whether {@code value} is a string naming an age or {@code "never"}. */
    public static boolean isValid(Object value) {
        // Any non-string value, null included, is invalid.
        return value instanceof String s && (isNever(s) || AgeId.byId(s).isPresent());
    }

    private static boolean isNever(String value) {
        // Trimmed and case-insensitive, so " Never " also switches the rule off.
        return value != null && value.trim().toLowerCase(Locale.ROOT).equals(NEVER);
    }

    /** Rule active: there is a boundary and it has not been crossed (strict "until"). */
    public static boolean active(AgeId current, Optional<AgeId> until) {
        // No boundary means off. Otherwise the rule holds only strictly below the boundary age.
        return until.map(u -> !AgeStatus.reached(current, u)).orElse(false);
    }

    /**
     * Breaking is refused iff the rule is active, the player is not exempt, and the block is
     * either not listed or lies in {@code vellelio:needs_tool_early} without the correct tool
     * in hand.
     */
    public static boolean blocks(boolean ruleActive, boolean listed, boolean inTag, boolean exempt,
            boolean correctTool) {
        // && binds tighter than ||. An unlisted block is always refused; a listed block in the tag
        // is refused without the correct tool; any other listed block is allowed.
        return ruleActive && !exempt && (!listed || inTag && !correctTool);
    }
}
