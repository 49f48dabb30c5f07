// Stand-in for NeoForge's FakePlayer: a server player no client stands behind (machines, automation).
package net.neoforged.neoforge.common.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A player that acts for a machine; it is never in the player list. */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, String name) {
        super(level.getServer(), level, name);
    }
}
