// Stand-in for Minecraft's ProfilerFiller: the profiler handed to reload listeners; it records nothing.
package net.minecraft.util.profiling;

/** Named sections of work; the host's profiler ignores them. */
public interface ProfilerFiller {
    /** A profiler that records nothing. */
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };

    default void push(String name) {
    }

    default void pop() {
    }

    default void popPush(String name) {
    }

    default void startTick() {
    }

    default void endTick() {
    }
}
