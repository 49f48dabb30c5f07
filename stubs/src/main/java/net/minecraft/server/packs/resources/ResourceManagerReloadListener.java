// Stand-in for Minecraft's ResourceManagerReloadListener: a listener that reloads in one step on the game thread.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.Unit;
import net.minecraft.util.profiling.ProfilerFiller;

/** Reloads after the barrier, on the game executor. */
@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    @Override
    default CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager resourceManager,
                                           ProfilerFiller preparationsProfiler, ProfilerFiller reloadProfiler,
                                           Executor backgroundExecutor, Executor gameExecutor) {
        return barrier.wait(Unit.INSTANCE).thenRunAsync(() -> onResourceManagerReload(resourceManager), gameExecutor);
    }

    void onResourceManagerReload(ResourceManager resourceManager);
}
