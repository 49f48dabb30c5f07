// Stand-in for FTB Chunks' FTBChunksAPI: entry to the claim manager.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftbchunks.data.ChunkClaims;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** The API; the manager is loaded while a server runs, one per server. */
public final class FTBChunksAPI {
    private static final API API = new API();

    private FTBChunksAPI() {
    }

    public static API api() {
        return API;
    }

    /** The API object. */
    public static final class API {
        private final Map<MinecraftServer, ChunkClaims> managers = new WeakHashMap<>();

        private API() {
        }

        public boolean isManagerLoaded() {
            return ServerLifecycleHooks.getCurrentServer() != null;
        }

        /** The running server's claims. */
        public synchronized ChunkClaims getManager() {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) throw new IllegalStateException("FTB Chunks manager not loaded");
            return managers.computeIfAbsent(server, s -> new ChunkClaims());
        }
    }
}
