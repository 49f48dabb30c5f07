// Stand-in for FTB Teams' FTBTeamsAPI: entry to the team manager.
package dev.ftb.mods.ftbteams.api;

import dev.ftb.mods.ftbteams.data.Teams;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** The API; the manager is loaded while a server runs, one per server. */
public final class FTBTeamsAPI {
    private static final API API = new API();

    private FTBTeamsAPI() {
    }

    public static API api() {
        return API;
    }

    /** The API object. */
    public static final class API {
        private final Map<MinecraftServer, Teams> managers = new WeakHashMap<>();

        private API() {
        }

        public boolean isManagerLoaded() {
            return ServerLifecycleHooks.getCurrentServer() != null;
        }

        /** The running server's teams. */
        public synchronized Teams getManager() {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) throw new IllegalStateException("FTB Teams manager not loaded");
            return managers.computeIfAbsent(server, s -> new Teams());
        }
    }
}
