/*
 * Builds the Brigadier subtrees for energy and ore balance tooling: energy() returns audit,
 * reference and charge branches, and ore() returns a single audit branch. Energy audits build an
 * EnergyAudit and hand it to EnergyMeter, which delivers the report later. Reference runs are
 * queued through ReferenceRun, and charging is started through EnergyCharge. Reference runs and
 * charging first check ServerConfig.allowSimulate() and fail with result 0 when it is off, while
 * both audits run ungated. Each executor returns a count or 1 as the command result.
 */
package dev.vellelio.core.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.balance.EnergyAudit;
import dev.vellelio.core.balance.EnergyCharge;
import dev.vellelio.core.balance.EnergyMeter;
import dev.vellelio.core.balance.OreAudit;
import dev.vellelio.core.balance.ReferenceRun;
import dev.vellelio.core.config.ServerConfig;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * {@code /vellelio energy} and {@code /vellelio ore} -- progression balance tooling.
 *
 * <p><b>{@code energy audit [radius] [seconds]}</b> meters energy in an area around the source
 * ({@link EnergyAudit}). Reference runs ({@link ReferenceRun}) are debug actions that need
 * {@code debug.allowSimulate}; results land in {@code logs/vellelio-energy-reference.json}.
 */
final class BalanceCommands {

    private BalanceCommands() {}

    static LiteralArgumentBuilder<CommandSourceStack> energy() {
        // Omitted arguments fall back to the defaults, so "audit 32" meters radius 32 for 10 s. A
        // reference run without seconds passes 0 and leaves the duration to ReferenceRun.queue.
        // Name suggestions are "all" plus the recipe names, read again on each suggestion request.
        return Commands.literal("energy")
            .then(
                Commands.literal("audit")
                    .executes(c -> energyAudit(c, DEFAULT_RADIUS, DEFAULT_SECONDS))
                    .then(Commands.argument("radius", IntegerArgumentType.integer(1, 128))
                        .executes(c -> energyAudit(c, IntegerArgumentType.getInteger(c, "radius"), DEFAULT_SECONDS))
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 600))
                            .executes(c -> energyAudit(
                                c, IntegerArgumentType.getInteger(c, "radius"),
                                IntegerArgumentType.getInteger(c, "seconds"))))))
            .then(
                Commands.literal("reference")
                    .then(Commands.literal("list").executes(BalanceCommands::referenceList))
                    .then(
                        Commands.literal("run")
                            .then(Commands.argument("name", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                    Stream.concat(
                                        Stream.of("all"),
                                        ReferenceRun.recipes(c.getSource().getServer()).keySet().stream()),
                                    b))
                                .executes(c -> referenceRun(c, 0))
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 600))
                                    .executes(c -> referenceRun(
                                        c, IntegerArgumentType.getInteger(c, "seconds")))))))
            .then(
                Commands.literal("charge")
                    .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("fePerTick", IntegerArgumentType.integer(1, Integer.MAX_VALUE))
                            .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 3600))
                                .executes(BalanceCommands::charge)))));
    }

    private static int referenceList(CommandContext<CommandSourceStack> c) {
        Map<String, ReferenceRun.Recipe> all = ReferenceRun.recipes(c.getSource().getServer());
        c.getSource().sendSuccess(
            () -> Component.literal(
                "Energy reference builds (" + all.size() + "): " + String.join(", ", all.keySet())),
            false);
        // The recipe count is the command result, so it is 0 when no recipes exist.
        return all.size();
    }

    private static int referenceRun(CommandContext<CommandSourceStack> c, int seconds) {
        CommandSourceStack src = c.getSource();
        // Checked before reading the name, so a disabled server never looks up recipes.
        if (!ServerConfig.allowSimulate()) {
            src.sendFailure(Component.literal(
                "Reference runs are disabled; set debug.allowSimulate = true in vellelio-server.toml"));
            return 0;
        }
        String name = StringArgumentType.getString(c, "name");
        Map<String, ReferenceRun.Recipe> all = ReferenceRun.recipes(src.getServer());
        // "all" takes every recipe in map order. An unknown name yields an empty list, which the
        // next check reports.
        List<ReferenceRun.Recipe> pick = name.equals("all")
            ? List.copyOf(all.values())
            : all.containsKey(name) ? List.of(all.get(name)) : List.of();
        if (pick.isEmpty()) {
            src.sendFailure(Component.literal(
                "No energy reference build " + name + "; /vellelio energy reference list"));
            return 0;
        }
        // The queued count becomes both the message and the result. Passing true to sendSuccess
        // also reports the action to other operators and the log.
        int n = ReferenceRun.queue(src, pick, seconds);
        src.sendSuccess(
            () -> Component.literal(
                "Energy reference: " + n + " run(s) queued; results in logs/vellelio-energy-reference.json"),
            true);
        return n;
    }

    private static int charge(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // This check runs before the position argument is resolved, so a disabled server never
        // validates the target block.
        if (!ServerConfig.allowSimulate()) {
            c.getSource().sendFailure(Component.literal(
                "Disabled; set debug.allowSimulate = true in vellelio-server.toml"));
            return 0;
        }
        // Throws CommandSyntaxException when the position is not loaded, and Brigadier shows it as
        // a command error. That is why this method declares the exception.
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(c, "pos");
        int fe = IntegerArgumentType.getInteger(c, "fePerTick");
        int s = IntegerArgumentType.getInteger(c, "seconds");
        // The charge runs in the source's own level, whatever dimension the position was typed
        // for.
        EnergyCharge.start(c.getSource().getLevel(), pos, fe, s);
        c.getSource().sendSuccess(
            () -> Component.literal(
                "Charging " + pos.toShortString() + " with up to " + fe + " FE/t for " + s + " s"),
            true);
        return 1;
    }

    static LiteralArgumentBuilder<CommandSourceStack> ore() {
        return Commands.literal("ore").then(Commands.literal("audit").executes(BalanceCommands::oreAudit));
    }

    private static int energyAudit(CommandContext<CommandSourceStack> c, int radius, int seconds) {
        CommandSourceStack src = c.getSource();
        // Floors the exact source position to a block, so (10.7, 64.0, -3.2) becomes (10, 64, -4).
        BlockPos at = BlockPos.containing(src.getPosition());
        // Seconds become ticks at 20 per second, so the default 10 s meters 200 ticks.
        EnergyAudit audit = new EnergyAudit(src.getLevel(), at, radius, seconds * 20, src);
        // Only starts metering. The report arrives after the audit ends, not within this command.
        EnergyMeter.start(audit);
        src.sendSuccess(
            () -> Component.literal(
                "Energy audit at " + at.toShortString() + ", radius " + radius
                    + ", for " + seconds + " s; the report follows"),
            true);
        return 1;
    }

    private static int oreAudit(CommandContext<CommandSourceStack> c) {
        CommandSourceStack src = c.getSource();
        long t0 = System.nanoTime();
        Optional<OreAudit.Result> r = OreAudit.run(src.getServer());
        // An empty result means the metal table resource is absent. The message names its data
        // path built from the table's namespace and path.
        if (r.isEmpty()) {
            src.sendFailure(Component.literal(
                "No metal table at data/" + OreAudit.TABLE.getNamespace() + "/"
                    + OreAudit.TABLE.getPath()));
            return 0;
        }
        OreAudit.Result res = r.get();
        // Integer division truncates, so 2,499,999 ns reads as 2 ms. The time is taken before the
        // lines are sent, so chat and log output is not counted.
        long ms = (System.nanoTime() - t0) / 1_000_000L;
        // Each report line goes to the server log and to the source only, without an operator
        // broadcast.
        for (String l : res.lines()) {
            VellelioCore.LOGGER.info(l);
            src.sendSuccess(() -> Component.literal(l), false);
        }
        // The report is clean only when all four finding lists are empty. A clean report gets a
        // gray summary, and any finding makes it red.
        boolean ok = res.table().isEmpty() && res.stepsBack().isEmpty()
            && res.magic().isEmpty() && res.unlisted().isEmpty();
        String tail = "Ore audit report (" + ms + " ms): " + res.file();
        VellelioCore.LOGGER.info(tail);
        src.sendSuccess(
            () -> Component.literal(tail).withStyle(ok ? ChatFormatting.GRAY : ChatFormatting.RED), false);
        // The result is the number of per-age entries in the result, not a pass or fail flag.
        return res.perAge().size();
    }

    // -- shared tunables -----------------------------------------------------------------------------

    static final int DEFAULT_RADIUS = 16;
    /**
     * Both defaults lie inside the argument ranges declared in energy(): radius 1 to 128 and
     * seconds 1 to 600.
     */
    static final int DEFAULT_SECONDS = 10;
}
