// Stand-in for NeoForge's ICancellableEvent.
package net.neoforged.bus.api;

/** An event whose later listeners can be skipped by cancelling it. */
public interface ICancellableEvent {
    default void setCanceled(boolean canceled) {
        ((Event) this).canceled = canceled;
    }

    default boolean isCanceled() {
        return ((Event) this).canceled;
    }
}
