// Stand-in for NeoForge's BusBuilder: makes the working bus of the stand-in.
package net.neoforged.bus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/** Builds an event bus. */
public final class BusBuilder {
    private BusBuilder() {
    }

    public static BusBuilder builder() {
        return new BusBuilder();
    }

    public IEventBus build() {
        return new Bus();
    }

    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Object> action, long order,
                            Set<Class<?>> accepted, Set<Class<?>> rejected) {
    }

    /**
     * A listener added without its event class receives every event; the cast its lambda makes
     * decides: a ClassCastException thrown by the lambda's own entry means "not this type".
     */
    private static final class Bus implements IEventBus {
        private final List<Listener> listeners = new ArrayList<>();
        private long counter;

        @SuppressWarnings("unchecked")
        private synchronized void add(EventPriority p, boolean rc, Class<?> type, Consumer<?> c) {
            listeners.add(new Listener(p, rc, type, (Consumer<Object>) c, counter++,
                    ConcurrentHashMap.newKeySet(), ConcurrentHashMap.newKeySet()));
            listeners.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order));
        }

        @Override
        public <T extends Event> void addListener(Consumer<T> listener) {
            // Without an event class the listener is stored with no type here, and post probes it
            // with each new event class; NeoForge instead works the event type out from the
            // listener's generic type when it is added.
            add(EventPriority.NORMAL, false, null, listener);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
            add(priority, false, null, listener);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> listener) {
            add(priority, receiveCanceled, null, listener);
        }

        @Override
        public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
            add(EventPriority.NORMAL, false, type, listener);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener) {
            add(priority, receiveCanceled, type, listener);
        }

        @Override
        public void register(Object target) {
            boolean statics = target instanceof Class<?>;
            Class<?> cls = statics ? (Class<?>) target : target.getClass();
            for (Method m : cls.getDeclaredMethods()) {
                SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
                // Annotated methods whose static-ness does not match the target, or that do not
                // take exactly one parameter, are skipped silently in this stub; NeoForge throws
                // IllegalArgumentException for them.
                if (s == null || Modifier.isStatic(m.getModifiers()) != statics || m.getParameterCount() != 1) {
                    continue;
                }
                m.setAccessible(true);
                Object receiver = statics ? null : target;
                add(s.priority(), s.receiveCanceled(), m.getParameterTypes()[0], e -> {
                    try {
                        m.invoke(receiver, e);
                    } catch (ReflectiveOperationException ex) {
                        Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                        if (cause instanceof RuntimeException r) {
                            throw r;
                        }
                        throw new RuntimeException(cause);
                    }
                });
            }
        }

        @Override
        public <T extends Event> T post(T event) {
            List<Listener> snapshot;
            synchronized (this) {
                snapshot = List.copyOf(listeners);
            }
            for (Listener l : snapshot) {
                if (l.type() != null && !l.type().isInstance(event)) {
                    continue;
                }
                if (event.canceled && !l.receiveCanceled()) {
                    continue;
                }
                if (l.type() != null || l.accepted().contains(event.getClass())) {
                    l.action().accept(event);
                    continue;
                }
                if (l.rejected().contains(event.getClass())) {
                    continue;
                }
                try {
                    l.action().accept(event);
                    l.accepted().add(event.getClass());
                } catch (ClassCastException e) {
                    StackTraceElement[] st = e.getStackTrace();
                    // The lambda's own frame is hidden, so its cast shows up as thrown right here; the
                    // answer is kept per event class, so each listener is probed once per class.
                    if (st.length > 0 && !(st[0].getClassName().contains("$$Lambda")
                            || st[0].getClassName().equals(Bus.class.getName()))) {
                        throw e;
                    }
                    l.rejected().add(event.getClass());
                }
            }
            return event;
        }
    }
}
