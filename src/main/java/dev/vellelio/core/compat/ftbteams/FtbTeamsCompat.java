package dev.vellelio.core.compat.ftbteams;

import java.util.UUID;

import javax.annotation.Nullable;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;

/** FTB Teams lookups; only called while FTB Teams is loaded. */
public final class FtbTeamsCompat {
    private FtbTeamsCompat() {
    }

    /** The id of the player's team, or null when the teams are not loaded yet or the player has none. */
    @Nullable
    public static UUID teamOf(UUID player) {
        if (!FTBTeamsAPI.api().isManagerLoaded()) {
            return null;
        }
        return FTBTeamsAPI.api().getManager().getTeamForPlayerID(player).map(Team::getId).orElse(null);
    }
}
