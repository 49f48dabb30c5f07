package dev.vellelio.core.age;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.compat.progressivestages.StageSyncCoalescer;
import dev.vellelio.core.compat.progressivestages.TeamCarryOver;
import dev.vellelio.core.net.ReloadStatePayload;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** The world's Age as the rest of the mod reads it. */
public final class AgeService {
    private static volatile boolean reloadPending;

    private AgeService() {
    }

    /**
     * Data reloads refresh the caches keyed by {@link CacheGeneration} and rebind the Age ore tags; a
     * joining player is given the world's Ages as stages; stage syncs are coalesced per tick.
     */
    public static void register(IEventBus bus) {
        bus.addListener((TagsUpdatedEvent e) -> {
            CacheGeneration.bump();
            if (e.getUpdateCause() == TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD) {
                AgeOreTags.onTagsBound(e.getRegistryAccess());
            }
        });
        bus.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) {
                TeamCarryOver.apply(p, "login");
            }
        });
        bus.addListener(StageSyncCoalescer::onServerTick);
        bus.addListener(StageSyncCoalescer::onServerStopped);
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
        boolean changed = age != AgeId.DAWN && (unlocked ? state.grant(age) : state.revoke(age)); // Dawn is always open
        if (changed) {
            CacheGeneration.bump();
        }
        return changed;
    }

    /**
     * Applies the world's Ages to the live recipes and ore tags (the Age swap). When the swap fails, a
     * data reload applies them instead, {@link #reloadPending()} being true while it runs.
     */
    public static void swap(MinecraftServer server, String reason) {
        AgeSwap.Result r = AgeSwap.run(server, state(server).snapshot(), reason);
        if (r.done()) {
            VellelioCore.LOGGER.info("Age swap ({}): {} ({} ms)", reason, r.detail(), r.millis());
            return;
        }
        VellelioCore.LOGGER.warn("Age swap ({}) not done: {}; reloading the data packs", reason, r.detail());
        reloadPending = true;
        PacketDistributor.sendToAllPlayers(new ReloadStatePayload(true));
        server.reloadResources(server.getPackRepository().getSelectedIds()).whenComplete((v, ex) -> {
            reloadPending = false;
            PacketDistributor.sendToAllPlayers(new ReloadStatePayload(false));
            if (ex != null) VellelioCore.LOGGER.error("Age swap ({}): the data reload failed", reason, ex);
        });
    }
}
