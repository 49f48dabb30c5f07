// Stand-in for Architectury's EventActor: a listener that answers with an EventResult.
package dev.architectury.event;

/** Acts on an event. */
@FunctionalInterface
public interface EventActor<T> {
    EventResult act(T t);
}
