// Stand-in for TFC's Calendars: the server's calendar.
package net.dries007.tfc.util.calendar;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** The calendars; the server's follows the overworld's game time. */
public final class Calendars {
    /** The server calendar: the running server's overworld game time, 0 without a server. */
    public static final ICalendar SERVER = () -> {
        // Unlike TFC, whose calendar counts its own ticks.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? 0L : server.overworld().getGameTime();
    };

    private Calendars() {
    }
}
