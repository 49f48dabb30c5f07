package dev.vellelio.core.command;

import com.mojang.brigadier.CommandDispatcher;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.config.ServerConfig;

import java.io.IOException;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Replacements for /stop and /restart. /stop halts the server and deletes the restart marker;
 * /restart writes the marker and halts after a countdown, so the start script starts the server
 * again. Neither is registered on the integrated server.
 */
public final class ServerCommands {
    /** The prompt /stop shows when a confirmation is required. */
    public static final String ASK = "Really stop? Run /stop confirm within "
            + "30 seconds. The start script will not restart the server; use /restart for that.";

    /**
     * Static, so a pending confirmation outlives the command that asked, until a confirm consumes
     * it or onServerStopped clears it.
     */
    private static final ServerControl.Confirmations CONFIRMATIONS =
            new ServerControl.Confirmations(ServerControl.CONFIRM_WINDOW_MS);
    /** Non-null while a restart is counting down. */
    private static ServerControl.Countdown countdown;

    private ServerCommands() {
    }

    /** Registers both commands, except on the integrated server. */
    public static void register(RegisterCommandsEvent event) {
        // Nothing is registered for singleplayer worlds.
        if (event.getCommandSelection() == Commands.CommandSelection.INTEGRATED) {
            return;
        }
        registerOn(event.getDispatcher());
    }

    /** Registers /stop and /restart on the given dispatcher. */
    public static void registerOn(CommandDispatcher<CommandSourceStack> d) {
        // Permission level 4 limits both commands to top-level operators and the console.
        d.register(Commands.literal("stop")
                .requires(s -> s.hasPermission(4))
                .executes(c -> stop(c.getSource()))
                .then(Commands.literal("confirm").executes(c -> stopConfirm(c.getSource()))));
        d.register(Commands.literal("restart")
                .requires(s -> s.hasPermission(4))
                .executes(c -> restart(c.getSource())));
    }

    private static int stop(CommandSourceStack s) {
        if (!ServerConfig.confirmStop()) {
            return halt(s);
        }
        // Keyed by the source's text name; asking again restarts that name's 30 second window.
        CONFIRMATIONS.ask(s.getTextName(), Util.getMillis());
        s.sendSuccess(() -> Component.literal(ASK).withStyle(ChatFormatting.YELLOW), false);
        return 1;
    }

    private static int stopConfirm(CommandSourceStack s) {
        // With confirmation switched off, a bare /stop confirm halts at once as well.
        if (ServerConfig.confirmStop() && !CONFIRMATIONS.confirm(s.getTextName(), Util.getMillis())) {
            s.sendFailure(Component.literal("Nothing to confirm: run /stop, then /stop confirm within "
                    + (ServerControl.CONFIRM_WINDOW_MS / 1000) + " seconds."));
            return 0;
        }
        return halt(s);
    }

    private static int halt(CommandSourceStack s) {
        MinecraftServer server = s.getServer();
        // A countdown interrupted by /stop must not fire later.
        countdown = null;
        try {
            ServerControl.deleteMarker(server.getServerDirectory());
        } catch (IOException e) {
            // Shut down regardless; a marker left behind makes the start script start the server again.
            VellelioCore.LOGGER.warn("/stop: could not delete {}: {}",
                    ServerControl.markerPath(server.getServerDirectory()).toAbsolutePath(), e.toString());
        }
        s.sendSuccess(() -> Component.translatable("commands.stop.stopping"), true);
        // Does not wait for the server thread to finish.
        server.halt(false);
        return 1;
    }

    private static int restart(CommandSourceStack s) {
        MinecraftServer server = s.getServer();
        // Only one countdown at a time; a second /restart leaves the running one untouched and
        // writes no marker.
        if (countdown != null) {
            s.sendFailure(Component.literal("A restart is already counting down."));
            return 0;
        }
        try {
            ServerControl.writeMarker(server.getServerDirectory());
        } catch (IOException e) {
            // No marker, no countdown: halting without it would not bring the server back.
            s.sendFailure(Component.literal("Could not write the " + ServerControl.RESTART_MARKER
                    + " file: " + e));
            return 0;
        }
        countdown = new ServerControl.Countdown(Util.getMillis(), ServerControl.RESTART_SECONDS);
        s.sendSuccess(() -> Component.literal("RESTART file written; the server restarts in "
                + ServerControl.RESTART_SECONDS + " seconds."), true);
        // Announce and start counting this very tick rather than from the next one.
        tick(server);
        return 1;
    }

    /** Drives the restart countdown and the debug attack action. */
    public static void onServerTick(ServerTickEvent.Post event) {
        BossFightBot.tick(event.getServer());
        if (countdown != null) {
            tick(event.getServer());
        }
    }

    /**
     * Call only with countdown non-null; most ticks announce nothing.
     */
    private static void tick(MinecraftServer server) {
        long now = Util.getMillis();
        // announce yields a value only on scheduled seconds, so a 10 second countdown broadcasts
        // six times.
        countdown.announce(now).ifPresent(left -> server.getPlayerList().broadcastSystemMessage(
                Component.literal("Server restarts in " + left + (left == 1 ? " second" : " seconds"))
                        .withStyle(ChatFormatting.GOLD), false));
        if (countdown.finished(now)) {
            // Cleared before halting so the next tick does not run the finished countdown again.
            countdown = null;
            // Runs on the server thread, so it must not wait for that thread to finish.
            server.halt(false);
        }
    }

    /** A stopped server must not carry a stale countdown or confirmation into the next one. */
    public static void onServerStopped(ServerStoppedEvent event) {
        countdown = null;
        CONFIRMATIONS.clear();
    }
}
