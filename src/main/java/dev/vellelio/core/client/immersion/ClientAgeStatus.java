package dev.vellelio.core.client.immersion;

import dev.vellelio.core.immersion.AgeStatus;

import net.minecraft.Util;

/**
 * The latest Age status as seen by this client. Until the first status
 * arrives, the rules read as off and the inventory keeps its 3 rows.
 */
public final class ClientAgeStatus {

    private static AgeStatus status = AgeStatus.UNKNOWN;
    private static boolean known;
    /** When the age last changed (Util ms); drives the age indicator. */
    private static long shownAt = Long.MIN_VALUE;

    private ClientAgeStatus() {
    }

    public static AgeStatus get() {
        return status;
    }

    public static boolean known() {
        return known;
    }

    /** Stamped on the first status and on every age change. */
    public static long shownAt() {
        return shownAt;
    }

    public static boolean toolRule() {
        return known && status.toolRule();
    }

    public static boolean gridLock() {
        return known && status.gridLock();
    }

    public static int inventoryRows() {
        return known ? status.inventoryRows() : 3;
    }

    static void receive(AgeStatus next) {
        // The first status always counts as a change, so the card shows on joining even if the age
        // matches the unknown status's age.
        boolean ageChanged = !known || next.age() != status.age();
        status = next;
        known = true;
        if (ageChanged) shownAt = Util.getMillis();
    }

    /** Back to the unknown status. */
    static void reset() {
        status = AgeStatus.UNKNOWN;
        known = false;
        // Clearing the stamp makes the next received status stamp it again.
        shownAt = Long.MIN_VALUE;
    }
}
