// Stand-in for NeoForge's OnDatapackSyncEvent.
package net.neoforged.neoforge.event;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.Nullable;

/** Posted when data is sent to players: to one that joins, or to all after a reload (player null). */
public class OnDatapackSyncEvent extends Event {
    private final PlayerList playerList;
    @Nullable
    private final ServerPlayer player;

    public OnDatapackSyncEvent(PlayerList playerList, @Nullable ServerPlayer player) {
        this.playerList = playerList;
        this.player = player;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** The joining player, or null when every player is synced. */
    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }

    /** The players the data goes to. */
    public List<ServerPlayer> getRelevantPlayers() {
        return player == null ? playerList.getPlayers() : List.of(player);
    }
}
