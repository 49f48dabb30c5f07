// Stand-in for FTB Teams' TeamManager: the teams of a server.
package dev.ftb.mods.ftbteams.api;

import java.util.Optional;
import java.util.UUID;

/** Team lookups. */
public interface TeamManager {
    /** The player's team: a party if in one, else the player's own team. */
    Optional<Team> getTeamForPlayerID(UUID player);
}
