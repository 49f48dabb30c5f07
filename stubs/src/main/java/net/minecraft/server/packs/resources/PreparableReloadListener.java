// Stand-in for Minecraft's PreparableReloadListener: a listener that prepares data off-thread, then applies it.
package net.minecraft.server.packs.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

/** Reloads from a resource manager in two stages separated by a barrier. */
public interface PreparableReloadListener {
    /** Prepares on the background executor, waits at the barrier for every listener, then applies on the game executor. */
    CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager resourceManager, ProfilerFiller preparationsProfiler,
                                   ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor);

    default String getName() {
        return getClass().getSimpleName();
    }

    /**
     * Runs a whole reload on the calling thread, as the host does: every listener prepares, and only once all
     * have prepared does each apply, in the listeners' order. Fails with the first listener's error.
     */
    static void reloadAll(ResourceManager resourceManager, List<? extends PreparableReloadListener> listeners) {
        List<Runnable> applies = new ArrayList<>();
        Executor direct = Runnable::run;
        Executor deferred = applies::add;
        List<CompletableFuture<Void>> gates = new ArrayList<>();
        List<CompletableFuture<Void>> futures = new ArrayList<>();
        for (PreparableReloadListener l : listeners) {
            CompletableFuture<Void> gate = new CompletableFuture<>();
            gates.add(gate);
            PreparationBarrier barrier = new PreparationBarrier() {
                @Override
                public <T> CompletableFuture<T> wait(T value) {
                    return gate.thenApply(x -> value);
                }
            };
            futures.add(l.reload(barrier, resourceManager, ProfilerFiller.EMPTY, ProfilerFiller.EMPTY, direct, deferred));
        }
        gates.forEach(g -> g.complete(null));
        while (!applies.isEmpty()) {
            List<Runnable> now = new ArrayList<>(applies);
            applies.clear();
            now.forEach(Runnable::run);
        }
        futures.forEach(CompletableFuture::join);
    }

    /** Where preparations wait until every listener has prepared. */
    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T value);
    }
}
