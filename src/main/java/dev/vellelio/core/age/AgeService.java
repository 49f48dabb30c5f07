package dev.vellelio.core.age;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** The world's Age as the rest of the mod reads it. */
public final class AgeService {
    private static volatile boolean reloadPending;

    private AgeService() {
    }

    /** Data reloads refresh the caches keyed by {@link CacheGeneration}. */
    public static void register(IEventBus bus) {
        bus.addListener((TagsUpdatedEvent e) -> CacheGeneration.bump());
    }

    public static AgeState state(MinecraftServer server) {
        return AgeState.get(server);
    }

    /** The running server's Ages; only Dawn while no world is loaded. */
    public static AgeSnapshot currentSnapshot() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null || server.overworld() == null ? AgeSnapshot.DAWN : state(server).snapshot();
    }

    /** The Ages a data reload applies, read right after its tags are bound. */
    public static AgeSnapshot snapshotForReload() {
        return currentSnapshot();
    }

    /** True while the data reload that applies an Age change is still running. */
    public static boolean reloadPending() {
        return reloadPending;
    }

    /** Unlocks or locks an Age of the world; false when it already stood so. */
    public static boolean set(MinecraftServer server, AgeId age, boolean unlocked) {
        AgeState state = state(server);
        boolean changed = unlocked ? state.grant(age) : state.revoke(age);
        if (changed) {
            CacheGeneration.bump();
        }
        return changed;
    }
}
