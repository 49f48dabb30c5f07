// Stand-in for Architectury's Event: a list of listeners with an invoker.
package dev.architectury.event;

/** Listeners of one kind. */
public interface Event<T> {
    /** Calls the listeners. */
    T invoker();

    void register(T listener);

    void unregister(T listener);
}
