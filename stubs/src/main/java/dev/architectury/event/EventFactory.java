// Stand-in for Architectury's EventFactory.
package dev.architectury.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Makes events. */
public final class EventFactory {
    private EventFactory() {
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
