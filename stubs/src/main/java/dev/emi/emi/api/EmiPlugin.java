// Stand-in for EMI's EmiPlugin: a mod's EMI integration.
package dev.emi.emi.api;

/** Called on each EMI reload: initialize, then register. */
public interface EmiPlugin {
    /** Early setup (disabled stacks). */
    default void initialize(EmiInitRegistry registry) {
    }

    /** Adds categories, workstations and recipes. */
    void register(EmiRegistry registry);
}
