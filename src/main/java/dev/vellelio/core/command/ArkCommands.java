/*
 * Builds the "ark" command subtree over the nine islands, indexed 0 to 8 through the shared island
 * argument. status and check only read and report. grant and reset change island progress, and
 * each first passes through allowed, which needs the allowSimulate config flag. check and grant
 * also depend on the Origin level and the finale state held by ArkService.
 */
package dev.vellelio.core.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import dev.vellelio.core.ark.ArkData;
import dev.vellelio.core.ark.ArkService;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.origin.OriginSavedData;
import dev.vellelio.core.origin.OriginService;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * The /vellelio ark tree: status, check, and the debug commands grant and
 * reset for the island work.
 */
final class ArkCommands {
    private ArkCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> ark() {
        return Commands.literal("ark")
                .then(Commands.literal("status").executes(ArkCommands::status))
                .then(Commands.literal("check")
                        .then(island().executes(ArkCommands::check)))
                .then(Commands.literal("grant")
                        .then(island()
                                .then(Commands.argument("group", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider
                                                .suggest(ArkData.ALL_GROUPS, b))
                                        .executes(ArkCommands::grant))))
                .then(Commands.literal("reset")
                        .then(island().executes(ArkCommands::reset)));
    }

    private static RequiredArgumentBuilder<CommandSourceStack, Integer> island() {
        // Brigadier rejects values outside 0 to 8 while parsing, so no executor sees another
        // index.
        return Commands.argument("island", IntegerArgumentType.integer(0, 8));
    }

    /** Prints the status lines; returns the number of completed islands. */
    private static int status(CommandContext<CommandSourceStack> c) {
        for (String l : ArkService.statusLines(c.getSource().getServer())) {
            c.getSource().sendSuccess(() -> Component.literal(l), false);
        }
        // completeMask has one bit per completed island; mask 0b101 gives 2.
        return Integer.bitCount(OriginSavedData.get(c.getSource().getServer())
                .ark().completeMask());
    }

    /** Look at one island's work now. */
    private static int check(CommandContext<CommandSourceStack> c) {
        MinecraftServer server = c.getSource().getServer();
        int i = IntegerArgumentType.getInteger(c, "island");
        ServerLevel level = OriginService.level(server);
        // When the level is missing, that message wins even if the islands also sleep.
        if (level == null || !ArkService.awake(server)) {
            c.getSource().sendFailure(Component.literal(level == null
                    ? "The Origin is not loaded"
                    : "The island sleeps: the finale is not won"));
            return 0;
        }
        // The stored progress is read after checkWork; the reply prefers the live find, but the
        // command result depends only on the stored "work" entry.
        boolean now = ArkService.checkWork(level, i);
        boolean done = ArkService.progress(server, i).has("work");
        c.getSource().sendSuccess(() -> Component.literal("Island age_" + i + ": work "
                + (now ? "found now" : done ? "was already done" : "not found on the island")), false);
        return done ? 1 : 0;
    }

    /** Debug grant of one group on one island. */
    private static int grant(CommandContext<CommandSourceStack> c) {
        if (!allowed(c)) return 0;
        MinecraftServer server = c.getSource().getServer();
        int i = IntegerArgumentType.getInteger(c, "island");
        String group = StringArgumentType.getString(c, "group");
        // Rejecting unknown groups here keeps a typo apart from the refusals ArkService.grant
        // reports.
        if (!ArkData.ALL_GROUPS.contains(group)) {
            c.getSource().sendFailure(Component.literal(
                    "Unknown group " + group + "; one of " + ArkData.ALL_GROUPS));
            return 0;
        }
        // ArkService.grant signals refusal by returning false, and nothing is then sent to
        // operators.
        if (!ArkService.grant(server, i, group)) {
            c.getSource().sendFailure(Component.literal(
                    "Island age_" + i + ": " + group
                            + " not granted (already done, no rules, or the finale is not won)"));
            return 0;
        }
        // Passing true lets the success be logged to other operators, unlike the read-only
        // commands.
        c.getSource().sendSuccess(() -> Component.literal(
                "Island age_" + i + ": " + group + " granted"), true);
        return 1;
    }

    /** Debug reset of one island; reports how many grown blocks were removed. */
    private static int reset(CommandContext<CommandSourceStack> c) {
        if (!allowed(c)) return 0;
        int i = IntegerArgumentType.getInteger(c, "island");
        // Unlike grant, reset does no group or finale check here; the removed count comes straight
        // from ArkService.reset.
        int removed = ArkService.reset(c.getSource().getServer(), i);
        c.getSource().sendSuccess(() -> Component.literal(
                "Island age_" + i + " reset, " + removed + " grown blocks removed"), true);
        // The result is 1 even when no grown block was removed.
        return 1;
    }

    /**
     * Sends its own failure message, so callers only return 0 when it refuses.
     */
    private static boolean allowed(CommandContext<CommandSourceStack> c) {
        if (ServerConfig.allowSimulate()) return true;
        c.getSource().sendFailure(Component.literal(
                "Debug command: set debug.allowSimulate = true in vellelio-server.toml"));
        return false;
    }
}
