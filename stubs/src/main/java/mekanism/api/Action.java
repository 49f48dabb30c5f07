// Stand-in for Mekanism's Action: do it, or only see what would happen.
package mekanism.api;

/** Execute or simulate. */
public enum Action {
    EXECUTE,
    SIMULATE;

    public boolean execute() {
        return this == EXECUTE;
    }

    public boolean simulate() {
        return this == SIMULATE;
    }

    public static Action get(boolean execute) {
        return execute ? EXECUTE : SIMULATE;
    }
}
