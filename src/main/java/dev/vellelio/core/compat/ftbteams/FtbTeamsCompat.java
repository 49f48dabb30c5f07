package dev.vellelio.core.compat.ftbteams;

import java.util.UUID;

import javax.annotation.Nullable;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.vellelio.core.compat.progressivestages.TeamCarryOver;

/** FTB Teams lookups and the team join; only called while FTB Teams is loaded. */
public final class FtbTeamsCompat {
    private FtbTeamsCompat() {
    }

    /** A player who joins a party is given the world's Ages as stages, as at login. */
    public static void register() {
        TeamEvent.PLAYER_JOINED_PARTY.register(e -> TeamCarryOver.apply(e.getPlayer(), "team"));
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
