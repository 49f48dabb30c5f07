// Stand-in for EMI's EmiInitRegistry.
package dev.emi.emi.api;

import dev.emi.emi.api.stack.EmiStack;

import java.util.function.Predicate;

/** What a plugin may set up before registration. */
public interface EmiInitRegistry {
    /** Stacks matching the predicate leave the index and recipes. */
    void disableStacks(Predicate<EmiStack> predicate);
}
