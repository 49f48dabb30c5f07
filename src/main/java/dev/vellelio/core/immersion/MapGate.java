package dev.vellelio.core.immersion;

import dev.vellelio.core.age.AgeId;

import java.util.Set;

/**
 * Age gating for the JourneyMap minimap and world map.
 */
public final class MapGate {

    public static final AgeId DEFAULT_FROM = AgeId.AGE_2;

    public static final String FULLSCREEN = "journeymap.client.ui.fullscreen.Fullscreen";
    public static final String WAYPOINT_MANAGER = "journeymap.client.ui.waypointmanager.WaypointManager";
    public static final String WAYPOINT_EDITOR = "journeymap.client.ui.waypointmanager.waypoint.WaypointEditor";
    public static final String MINIMAP_OPTIONS = "journeymap.client.ui.option.MinimapOptions";
    /** The about screen, which is always blocked. */
    public static final String SPLASH = "journeymap.client.ui.dialog.about.AboutScreen";

    /** The JourneyMap screens blocked while the map is closed. */
    public static final Set<String> MAP_SCREENS = Set.of(
            FULLSCREEN,
            WAYPOINT_MANAGER,
            WAYPOINT_EDITOR,
            MINIMAP_OPTIONS);

    public static final String KEY_PREFIX = "key.journeymap.";

    private MapGate() {}

    public static boolean open(boolean ageAllows, boolean creative) {
        return ViewerGate.open(ageAllows, creative);
    }

    /** Whether a JourneyMap screen must be blocked. */
    public static boolean screenBlocked(String screenClass, boolean mapOpen) {
        if (screenClass == null) {
            return false;
        }
        // The splash is blocked even when the map is open. This check takes no creative flag.
        if (SPLASH.equals(screenClass)) {
            return true;
        }
        return !mapOpen && MAP_SCREENS.contains(screenClass);
    }

    /**
     * Whether the splash is still pending: the current version differs from the
     * last one viewed, so it is shown at most once per version.
     */
    public static boolean splashPending(String viewed, String version) {
        // A null viewed value, meaning nothing seen yet, is pending. A null version is never
        // pending.
        return version != null && !version.equals(viewed);
    }

    public static boolean isMapKey(String keyName) {
        // The prefix ends in a dot, so "key.journeymapx" does not match.
        return keyName != null && keyName.startsWith(KEY_PREFIX);
    }

    /**
     * The desired minimap API state, or {@code null} when there is nothing to do.
     * {@code closedByGate} says we turned it off, so once the map is open we may
     * turn it back on; a minimap the player disabled themselves stays off.
     */
    public static Boolean minimapTarget(boolean mapOpen, boolean apiEnabled, boolean closedByGate) {
        // A closed map turns an enabled minimap off. If it is already off, there is nothing to do.
        if (!mapOpen) {
            return apiEnabled ? Boolean.FALSE : null;
        }
        // Turned back on only if the gate closed it. A minimap that is already on needs nothing.
        return closedByGate && !apiEnabled ? Boolean.TRUE : null;
    }
}
