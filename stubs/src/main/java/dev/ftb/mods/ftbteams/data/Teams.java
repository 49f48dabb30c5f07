// Stand-in for FTB Teams' team data: parties of one server, kept in memory.
package dev.ftb.mods.ftbteams.data;

import dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Every player has an own team whose id is the player's UUID; {@link #join} and {@link #leave}
 * stand for the party commands.
 */
public final class Teams implements TeamManager {
    private record SimpleTeam(UUID getId, Set<UUID> getMembers, boolean isPartyTeam) implements Team {
    }

    private final Map<UUID, UUID> partyOf = new ConcurrentHashMap<>();

    /** Puts the player in the party of that id; an online player's join is announced. */
    public void join(UUID player, UUID party) {
        partyOf.put(player, party);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer online = server == null ? null : server.getPlayerList().getPlayer(player);
        if (online != null) {
            TeamEvent.PLAYER_JOINED_PARTY.invoker().accept(new PlayerJoinedPartyTeamEvent(online));
        }
    }

    /** Takes the player out of their party. */
    public void leave(UUID player) {
        partyOf.remove(player);
    }

    @Override
    public Optional<Team> getTeamForPlayerID(UUID player) {
        UUID party = partyOf.get(player);
        if (party == null) return Optional.of(new SimpleTeam(player, Set.of(player), false));
        Set<UUID> members = new LinkedHashSet<>();
        partyOf.forEach((p, t) -> {
            if (t.equals(party)) members.add(p);
        });
        return Optional.of(new SimpleTeam(party, Set.copyOf(members), true));
    }
}
