// Stand-in for EMI's EmiConfig: the switch the tree flips by reflection.
package dev.emi.emi.config;

/** EMI's settings. */
public final class EmiConfig {
    /** EMI shown at all. */
    public static boolean enabled = true;

    private EmiConfig() {
    }
}
