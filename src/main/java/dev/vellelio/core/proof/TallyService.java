package dev.vellelio.core.proof;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.compat.ftbteams.FtbTeamsCompat;
import dev.vellelio.core.immersion.AgeStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The entry point for counted items. Counts against the CURRENT Age into the owner's TEAM,
 * marks the team dirty, and the periodic pass fires the tally trigger for that team's online
 * members.
 */
public final class TallyService {

    /**
     * In server ticks: one pass per 20 ticks.
     */
    private static final int FIRE_PERIOD = 20;

    /** Teams that counted since the last pass, their counts already in SavedData. */
    private static final Set<UUID> dirty = new HashSet<>();

    private TallyService() {
    }

    public static void register(IEventBus bus) {
        bus.addListener(TallyService::onServerTick);
        bus.addListener(TallyService::onLogin);
        bus.addListener(TallyService::onServerStopped);
    }

    /**
     * Count n of an item into the team's books under the current Age. Returns the team's new
     * lifetime total of that item.
     */
    public static long count(MinecraftServer server, UUID owner, String item, long n) {
        // The team is fixed at count time; counts made before a team change stay under the old
        // team id.
        UUID team = teamOf(owner);
        TallyData data = TallyData.get(server);
        data.add(team, currentAge(server), item, n);
        // The trigger waits for the next pass, so a burst of counts fires each team once.
        dirty.add(team);
        // Lifetime total across all Ages, not just the current one.
        return data.of(team).total(item);
    }

    /**
     * The share id a player's books live under: the FTB Teams team when FTB Teams is loaded and
     * the player has one, the player's own UUID otherwise. The lookup itself lives in
     * {@link FtbTeamsCompat}.
     */
    public static UUID teamOf(UUID player) {
        // FtbTeamsCompat is only called when the mod is loaded.
        if (ModList.get().isLoaded("ftbteams")) {
            UUID team = FtbTeamsCompat.teamOf(player);
            if (team != null) {
                return team;
            }
        }
        // Player and team UUIDs share one key space in TallyData.
        return player;
    }

    /** The counts of a player's team. */
    public static TallyCounts countsOf(MinecraftServer server, UUID player) {
        return TallyData.get(server).of(teamOf(player));
    }

    /** The Age a count lands in right now. */
    static AgeId currentAge(MinecraftServer server) {
        return AgeStatus.current(AgeService.state(server).snapshot());
    }

    /**
     * Fire the trigger for online members of the teams that counted recently. Called every
     * {@link #FIRE_PERIOD} ticks.
     */
    public static void fireDirty(MinecraftServer server) {
        if (dirty.isEmpty()) {
            return;
        }
        // Copy, then clear: teams that count after this point wait for the next pass.
        List<UUID> teams = new ArrayList<>(dirty);
        dirty.clear();
        TallyData data = TallyData.get(server);
        // Only online players are fired; members who are offline catch up through onLogin.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            UUID team = teamOf(p.getUUID());
            if (teams.contains(team)) {
                ProofRegistry.TALLY.get().trigger(p, data.of(team));
            }
        }
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % FIRE_PERIOD == 0) {
            fireDirty(event.getServer());
        }
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // Fires with the full team counts, so conditions reached while this player was away
            // are granted on joining.
            ProofRegistry.TALLY.get().trigger(p, countsOf(p.server, p.getUUID()));
        }
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        // The set is static and outlives a server in the same JVM, so team ids must not carry into
        // the next world.
        dirty.clear();
    }
}
