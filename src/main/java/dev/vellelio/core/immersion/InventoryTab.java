package dev.vellelio.core.immersion;

import dev.vellelio.core.age.AgeId;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

/**
 * Each constant's ordinal is its bit in mask() and fromMask(), so reordering or inserting
 * constants changes what a stored mask means. An int holds at most 32 tabs.
 */
public enum InventoryTab {
    CALENDAR("calendarTabFromAge", AgeId.AGE_0.id()),
    CLIMATE("climateTabFromAge", AgeId.AGE_2.id()),
    NUTRITION("nutritionTabFromAge", "never"),
    FIELD_GUIDE("fieldGuideTabFromAge", "never");

    public static final String NEVER = "never";

    private final String configKey;
    private final String defaultValue;

    InventoryTab(String configKey, String defaultValue) {
        this.configKey = configKey;
        this.defaultValue = defaultValue;
    }

    public String configKey() {
        return configKey;
    }

    public String defaultValue() {
        return defaultValue;
    }

    /**
     * The age this tab unlocks at: {@link Optional#empty()} when the value is
     * the never sentinel (always locked). An unparseable value falls back to
     * the tab's default.
     */
    public Optional<AgeId> fromAge(String value) {
        if (isNever(value)) {
            return Optional.empty();
        }
        Optional<AgeId> age = AgeId.byId(value);
        if (age.isPresent()) {
            return age;
        }
        // An unparseable value takes the tab's default, so NUTRITION and FIELD_GUIDE stay locked
        // rather than opening.
        return isNever(defaultValue) ? Optional.empty() : AgeId.byId(defaultValue);
    }

    /** A config value the tab accepts: an age id or the never sentinel. */
    public static boolean isValid(Object value) {
        return value instanceof String s && (isNever(s) || AgeId.byId(s).isPresent());
    }

    private static boolean isNever(String value) {
        // Trimmed and case-insensitive, so " Never " counts. Null is never the sentinel.
        return value != null && value.trim().toLowerCase(Locale.ROOT).equals(NEVER);
    }

    /**
     * The tabs open at the given age: each tab whose threshold the age has
     * reached.
     */
    public static Set<InventoryTab> open(AgeId current, Function<InventoryTab, Optional<AgeId>> fromAge) {
        EnumSet<InventoryTab> open = EnumSet.noneOf(InventoryTab.class);
        for (InventoryTab t : values()) {
            // A tab with no age, such as a never tab, is never added.
            if (fromAge.apply(t).filter(from -> AgeStatus.reached(current, from)).isPresent()) {
                open.add(t);
            }
        }
        return Collections.unmodifiableSet(open);
    }

    /** Bitmask with one bit per tab (ordinal). */
    public static int mask(Set<InventoryTab> tabs) {
        int mask = 0;
        for (InventoryTab t : tabs) {
            // For example, CALENDAR (bit 0) plus CLIMATE (bit 1) gives 0b11 = 3.
            mask |= 1 << t.ordinal();
        }
        return mask;
    }

    public static Set<InventoryTab> fromMask(int mask) {
        EnumSet<InventoryTab> tabs = EnumSet.noneOf(InventoryTab.class);
        for (InventoryTab t : values()) {
            // Bits above the last ordinal are ignored.
            if ((mask & (1 << t.ordinal())) != 0) {
                tabs.add(t);
            }
        }
        return Collections.unmodifiableSet(tabs);
    }
}
