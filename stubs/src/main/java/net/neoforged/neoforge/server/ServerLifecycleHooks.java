// Stand-in for NeoForge's ServerLifecycleHooks: the running server.
package net.neoforged.neoforge.server;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

/** Knows the running server. */
public final class ServerLifecycleHooks {
    private static volatile MinecraftServer current;

    private ServerLifecycleHooks() {
    }

    @Nullable
    public static MinecraftServer getCurrentServer() {
        return current;
    }

    /** Set by the host while a server runs; null once it stopped. */
    public static void setCurrentServer(@Nullable MinecraftServer server) {
        current = server;
    }
}
