package dev.vellelio.core.immersion;

import dev.vellelio.core.age.AgeId;

import java.util.Set;

/**
 * Age gate for the extra buttons other mods add to the inventory screen
 * (Curios and Apothic Attributes). The decision is a pure predicate; the
 * widgets are identified by their fully-qualified class names.
 */
public final class InventoryButtons {
    /** The default age from which the buttons are shown. */
    public static final AgeId DEFAULT_FROM = AgeId.AGE_0;

    /** The Curios inventory button. */
    public static final String CURIOS_BUTTON = "top.theillusivec4.curios.client.gui.CuriosButton";
    /** The Curios container screen. */
    public static final String CURIOS_SCREEN = "top.theillusivec4.curios.client.gui.CuriosScreen";
    /** The Apothic Attributes panel. */
    public static final String ATTRIBUTES_PANEL =
            "dev.shadowsoffire.apothic_attributes.client.AttributesGui";
    /**
     * Binary name of an anonymous class inside AttributesGui, in the "$" form Class.getName
     * reports.
     */
    public static final String ATTRIBUTES_TOGGLE =
            "dev.shadowsoffire.apothic_attributes.client.AttributesGui$1";
    /**
     * A nested class binary name uses "$" rather than ".".
     */
    public static final String ATTRIBUTES_HIDE_UNCHANGED =
            "dev.shadowsoffire.apothic_attributes.client.AttributesGui$HideUnchangedButton";

    /** The widget classes the age gate owns. */
    public static final Set<String> INVENTORY_WIDGETS = Set.of(
            CURIOS_BUTTON,
            ATTRIBUTES_PANEL,
            ATTRIBUTES_TOGGLE,
            ATTRIBUTES_HIDE_UNCHANGED);

    private InventoryButtons() {
    }

    /** Whether a button shows: the age allows it, or the player is in creative. */
    public static boolean shown(boolean ageAllows, boolean creative) {
        return ViewerGate.open(ageAllows, creative);
    }

    /** Whether a widget belongs to the gated set. */
    public static boolean removed(String widgetClass) {
        // Only exact class names match, so subclasses are not removed. Null is never removed.
        return widgetClass != null && INVENTORY_WIDGETS.contains(widgetClass);
    }

    /** Whether a screen is the Curios screen, matched exactly. */
    public static boolean screenBlocked(String screenClass) {
        // The Curios screen is not in INVENTORY_WIDGETS and is checked only here. Null never
        // matches.
        return CURIOS_SCREEN.equals(screenClass);
    }
}
