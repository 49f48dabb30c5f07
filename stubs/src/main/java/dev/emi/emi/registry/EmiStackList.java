// Stand-in for EMI's EmiStackList: the index of every stack and the ones not disabled.
package dev.emi.emi.registry;

import dev.emi.emi.api.stack.EmiStack;

import java.util.List;

/** The stack index of the last reload. */
public final class EmiStackList {
    /** Every stack. */
    public static volatile List<EmiStack> stacks = List.of();
    /** The stacks not disabled by a plugin. */
    public static volatile List<EmiStack> filteredStacks = List.of();

    private EmiStackList() {
    }
}
