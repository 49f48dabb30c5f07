// Stand-in for FTB Teams' PlayerJoinedPartyTeamEvent.
package dev.ftb.mods.ftbteams.api.event;

import net.minecraft.server.level.ServerPlayer;

/** A player joined a party. */
public record PlayerJoinedPartyTeamEvent(ServerPlayer getPlayer) {
}
