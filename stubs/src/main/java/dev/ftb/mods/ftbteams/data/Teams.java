// Stand-in for FTB Teams' team data: parties of one server, kept in memory.
package dev.ftb.mods.ftbteams.data;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every player has an own team whose id is the player's UUID; {@link #join} and {@link #leave}
 * stand for the party commands.
 */
public final class Teams implements TeamManager {
    private record SimpleTeam(UUID getId, Set<UUID> getMembers, boolean isPartyTeam) implements Team {
    }

    private final Map<UUID, UUID> partyOf = new ConcurrentHashMap<>();

    /** Puts the player in the party of that id. */
    public void join(UUID player, UUID party) {
        partyOf.put(player, party);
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
