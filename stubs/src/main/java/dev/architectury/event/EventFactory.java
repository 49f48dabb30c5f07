// Stand-in for Architectury's EventFactory.
package dev.architectury.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Makes events. */
public final class EventFactory {
    private EventFactory() {
    }

    /** An event whose listeners are all called in order. */
    public static <T> Event<Consumer<T>> createLoop() {
        // Unlike Architectury's createLoop, which can make an event for any listener interface,
        // this stub only makes events whose listeners are Consumers.
        List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();
        return new Event<>() {
            @Override
            public Consumer<T> invoker() {
                return t -> listeners.forEach(l -> l.accept(t));
            }

            @Override
            public void register(Consumer<T> listener) {
                listeners.add(listener);
            }

            @Override
            public void unregister(Consumer<T> listener) {
                listeners.remove(listener);
            }
        };
    }

    /** An event whose listeners are asked in order until one interrupts. */
    public static <T> Event<EventActor<T>> createEventResult() {
        List<EventActor<T>> listeners = new CopyOnWriteArrayList<>();
        return new Event<>() {
            @Override
            public EventActor<T> invoker() {
                return t -> {
                    for (EventActor<T> l : listeners) {
                        EventResult r = l.act(t);
                        if (r.interruptsFurtherEvaluation()) return r;
                    }
                    return EventResult.pass();
                };
            }

            @Override
            public void register(EventActor<T> listener) {
                listeners.add(listener);
            }

            @Override
            public void unregister(EventActor<T> listener) {
                listeners.remove(listener);
            }
        };
    }
}
