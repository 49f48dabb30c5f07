// Stand-in for ProgressiveStages' NetworkHandler: the stage sync to a player's client.
package com.enviouse.progressivestages.common.network;

import com.enviouse.progressivestages.client.ClientStageCache;
import com.enviouse.progressivestages.common.api.StageId;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

/** Sends stage syncs; the client runs in the same process, so a sync lands in {@link ClientStageCache}. */
public final class NetworkHandler {
    private NetworkHandler() {
    }

    /** Sends the player's full stage set to the client. */
    public static void sendStageSync(ServerPlayer player, Set<StageId> stages) {
        ClientStageCache.receive(player.getUUID(), stages);
    }
}
