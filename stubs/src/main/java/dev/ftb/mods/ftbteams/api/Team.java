// Stand-in for FTB Teams' Team: a player's own team or a party.
package dev.ftb.mods.ftbteams.api;

import java.util.Set;
import java.util.UUID;

/** A team: id and members. */
public interface Team {
    UUID getId();

    Set<UUID> getMembers();

    boolean isPartyTeam();
}
