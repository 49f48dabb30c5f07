// Stand-in for NeoForge's FakePlayerFactory.
package net.neoforged.neoforge.common.util;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;

/** Hands out fake players, one per level and name. */
public final class FakePlayerFactory {
    private static final Map<ServerLevel, FakePlayer> MINECRAFT = new WeakHashMap<>();

    private FakePlayerFactory() {
    }

    /** The level's generic fake player, "[Minecraft]". */
    public static synchronized FakePlayer getMinecraft(ServerLevel level) {
        return MINECRAFT.computeIfAbsent(level, l -> new FakePlayer(l, "[Minecraft]"));
    }
}
