// Stand-in for FTB Teams' TeamEvent: the team events other mods listen to.
package dev.ftb.mods.ftbteams.api.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import java.util.function.Consumer;

/** Team events. */
public final class TeamEvent {
    /** A player joined a party. */
    public static final Event<Consumer<PlayerJoinedPartyTeamEvent>> PLAYER_JOINED_PARTY = EventFactory.createLoop();

    private TeamEvent() {
    }
}
