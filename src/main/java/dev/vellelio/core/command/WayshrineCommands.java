/*
 * Builds the `wayshrine` Brigadier command tree and the handlers behind each branch. Each handler
 * reads its arguments from the CommandContext and passes the work to WayshrinePointer,
 * WayshrineService, WayshrineTutorial or the per-server WayshrineSavedData. It then reports to the
 * command source with `line` or `sendFailure`. A handler returns 0 on failure, and 1 or a count on
 * success, so Brigadier's result (for example from `execute store`) reflects the outcome. `status`
 * without a position falls back to `coreNear`. `light` is gated by `ServerConfig.allowSimulate()`.
 */
package dev.vellelio.core.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.wayshrine.WayshrineCoreBlockEntity;
import dev.vellelio.core.wayshrine.WayshrineDataLoader;
import dev.vellelio.core.wayshrine.WayshrinePointer;
import dev.vellelio.core.wayshrine.WayshrineSavedData;
import dev.vellelio.core.wayshrine.WayshrineService;
import dev.vellelio.core.wayshrine.WayshrineTutorial;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/** The `wayshrine` command tree: list, status, locate, tutorial, light, reset, stone and census. */
final class WayshrineCommands {
    /**
     * Thrown by `light` before it parses its position, so a disabled server rejects the command as
     * a command error instead of returning 0.
     */
    private static final SimpleCommandExceptionType SIMULATE_DISABLED = new SimpleCommandExceptionType(
            Component.literal("Simulation is disabled; set debug.allowSimulate = true in vellelio-server.toml"));
    /**
     * Thrown by `coreNear` when no recorded core lies in the source's dimension within a squared
     * distance of 32*32 = 1024.
     */
    private static final SimpleCommandExceptionType NO_CORE = new SimpleCommandExceptionType(
            Component.literal("No Wayshrine core within 32 blocks"));

    /**
     * Holds only static members, so it is never instantiated.
     */
    private WayshrineCommands() {}

    /**
     * Returns the literal for the caller to register. `status` takes an optional position; without
     * one, it uses the nearest recorded core. `locate` suggestions read the loaded data's type
     * keys each time suggestions are requested, so reloaded data shows up without re-registering.
     * `census` defaults to radius 4000, and spacing and separation 0, meaning the shipped
     * placement. Spacing and separation can only be given together. `reset <pos> stone` also
     * passes true to clear the stone flag.
     */
    static LiteralArgumentBuilder<CommandSourceStack> wayshrine() {
        return Commands.literal("wayshrine")
                .then(Commands.literal("list").executes(c -> list(c)))
                .then(Commands.literal("status")
                        .executes(c -> status(c, null))
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(c -> status(c, BlockPosArgument.getLoadedBlockPos(c, "pos")))))
                .then(Commands.literal("locate")
                        .then(Commands.argument("type", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        WayshrineDataLoader.current().types().keySet(), b))
                                .executes(WayshrineCommands::locate)))
                .then(Commands.literal("tutorial")
                        .executes(c -> tutorial(c, false))
                        .then(Commands.literal("here")
                                .executes(c -> tutorial(c, true))))
                .then(Commands.literal("light")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos()).executes(WayshrineCommands::light)))
                .then(Commands.literal("reset")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(c -> reset(c, false))
                                .then(Commands.literal("stone").executes(c -> reset(c, true)))))
                .then(Commands.literal("stone")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos()).executes(WayshrineCommands::stone)))
                .then(Commands.literal("census")
                        .executes(c -> census(c, 4000, 0, 0))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(16, 20000))
                                .executes(c -> census(c, IntegerArgumentType.getInteger(c, "radius"), 0, 0))
                                .then(Commands.argument("spacing", IntegerArgumentType.integer(2, 4096))
                                        .then(Commands.argument("separation", IntegerArgumentType.integer(1, 4095))
                                                .executes(c -> census(c,
                                                        IntegerArgumentType.getInteger(c, "radius"),
                                                        IntegerArgumentType.getInteger(c, "spacing"),
                                                        IntegerArgumentType.getInteger(c, "separation")))))));
    }

    /**
     * The argument ranges bound each value alone but not their relation, so it is checked here.
     * Spacing 32 with separation 32 is rejected, while 32/8 passes. Spacing 0 is the default and
     * skips the check.
     */
    private static int census(CommandContext<CommandSourceStack> c, int radius, int spacing, int separation) {
        if (spacing > 0 && separation >= spacing) {
            c.getSource().sendFailure(Component.literal("separation must be smaller than spacing"));
            return 0;
        }
        // Always counts in the overworld around the shared spawn, whatever dimension or position
        // the source has.
        ServerLevel overworld = c.getSource().getServer().overworld();
        var spawn = overworld.getSharedSpawnPos();
        long t0 = System.nanoTime();
        List<WayshrinePointer.Census> found =
                WayshrinePointer.census(overworld, spawn, radius, spacing, separation);
        // Elapsed nanoseconds divided by 1,000,000 and truncated; a 2.9 ms run reports 2 ms.
        long ms = (System.nanoTime() - t0) / 1_000_000L;
        // A TreeMap keeps the per-type counts sorted by type name. With two forest_ring finds and
        // one swamp_altar, `merge` yields {forest_ring=2, swamp_altar=1}.
        Map<String, Integer> per = new TreeMap<>();
        found.forEach(f -> per.merge(f.type(), 1, Integer::sum));
        // The spacing label reads "32/8" for explicit values and "shipped" when spacing is 0.
        String head = "Wayshrine census: seed " + overworld.getSeed() + ", spacing "
                + (spacing > 0 ? spacing + "/" + separation : "shipped") + ", spawn " + spawn.toShortString()
                + ", " + found.size() + " ground Wayshrines within " + radius + " blocks " + per
                + " (" + ms + " ms)";
        // every find goes to the log; chat only gets the summary line
        VellelioCore.LOGGER.info(head);
        for (WayshrinePointer.Census f : found)
            VellelioCore.LOGGER.info("  {} at {} ~ {}, {} blocks", f.type(), f.pos().getX(), f.pos().getZ(), (int) f.distance());
        line(c.getSource(), Component.literal(head));
        // Returns the number of Wayshrines found as the command result.
        return found.size();
    }

    /**
     * Sends a feedback line to the source only; `false` keeps it from being broadcast to other
     * operators.
     */
    private static void line(CommandSourceStack src, Component c) {
        src.sendSuccess(() -> c, false);
    }

    /**
     * Prints a gold header with the record count, the tutorial position or "not placed", and the
     * size of the found cache. It then prints one line per record and returns the record count.
     */
    private static int list(CommandContext<CommandSourceStack> c) {
        WayshrineSavedData sd = WayshrineSavedData.get(c.getSource().getServer());
        line(c.getSource(), Component.literal("Wayshrines: " + sd.records().size() + " known, tutorial "
                + sd.tutorialPos().map(p -> p.toShortString()).orElse("not placed")
                + ", cache " + sd.found().size()).withStyle(ChatFormatting.GOLD));
        for (WayshrineSavedData.Record r : sd.records())
            line(c.getSource(), Component.literal(r.type() + " at " + r.where().pos().toShortString()
                    + " in " + r.where().dimension().location() + ": " + r.phase().getSerializedName()
                    + (r.intact() ? ", intact" : ", not standing")
                    + (r.litAge().isEmpty() ? "" : ", lit in " + r.litAge())
                    + (r.stoneGiven() ? ", stone given" : "")));
        return sd.records().size();
    }

    /**
     * An explicit position is returned as given, without checking that a core is there. Otherwise
     * it picks the recorded core nearest to the floored source position. Only records in the
     * source's dimension within 32 blocks count, ranked by full 3D squared distance.
     */
    private static BlockPos coreNear(CommandContext<CommandSourceStack> c, BlockPos pos) throws CommandSyntaxException {
        ServerLevel level = c.getSource().getLevel();
        if (pos != null) return pos;
        BlockPos from = BlockPos.containing(c.getSource().getPosition());
        Optional<BlockPos> best = WayshrineSavedData.get(c.getSource().getServer()).records().stream()
                .filter(r -> r.where().dimension() == level.dimension()
                        && r.where().pos().distSqr(from) <= 32 * 32)
                .map(r -> r.where().pos())
                .min(Comparator.comparingDouble(p -> p.distSqr(from)));
        return best.orElseThrow(NO_CORE::create);
    }

    /**
     * Prints each line that `WayshrineService.status` produces for the chosen core. The command
     * result is 1 whenever a core position was found.
     */
    private static int status(CommandContext<CommandSourceStack> c, BlockPos pos) throws CommandSyntaxException {
        BlockPos core = coreNear(c, pos);
        WayshrineService.status(c.getSource().getLevel(), core)
                .forEach(l -> line(c.getSource(), l));
        return 1;
    }

    /**
     * Searches the overworld from the source's coordinates, even when the source stands in another
     * dimension. A hit is added to the saved data's found cache, which `list` counts. The reported
     * distance is horizontal because `from` is moved to the target's Y. From (0, 64, 0), a target
     * at (300, 70, 400) reports 500 blocks.
     */
    private static int locate(CommandContext<CommandSourceStack> c) {
        String type = StringArgumentType.getString(c, "type");
        ServerLevel overworld = c.getSource().getServer().overworld();
        BlockPos from = BlockPos.containing(c.getSource().getPosition());
        long t0 = System.nanoTime();
        Optional<WayshrinePointer.Target> t = WayshrinePointer.search(overworld, from, type, false);
        long ms = (System.nanoTime() - t0) / 1_000_000L;
        if (t.isEmpty()) {
            // The failure message names the configured pointer radius in chunks, because that is
            // the reach the search was limited to.
            c.getSource().sendFailure(Component.literal("No " + type + " within "
                    + ServerConfig.wayshrinePointerRadiusChunks() + " chunks (" + ms + " ms)"));
            return 0;
        }
        WayshrineSavedData.get(c.getSource().getServer())
                .addFound(new WayshrineSavedData.Found(t.get().pos(), t.get().type()));
        BlockPos p = t.get().pos();
        line(c.getSource(), Component.literal(type + " at " + p.getX() + " ~ " + p.getZ()
                + ", " + (int) Math.sqrt(p.distSqr(from.atY(p.getY()))) + " blocks away (" + ms + " ms)"));
        return 1;
    }

    /**
     * `here` places at the floored x and z of the source in the source's own level, but it still
     * uses the overworld's random source. Without `here`, it places around the overworld's shared
     * spawn. An empty result is reported as a failure and returns 0.
     */
    private static int tutorial(CommandContext<CommandSourceStack> c, boolean here) {
        ServerLevel level = c.getSource().getServer().overworld();
        Optional<BlockPos> core = here
                ? WayshrineTutorial.placeAt(c.getSource().getLevel(),
                        (int) Math.floor(c.getSource().getPosition().x),
                        (int) Math.floor(c.getSource().getPosition().z),
                        level.getRandom(), false)
                : WayshrineTutorial.placeAround(level, level.getSharedSpawnPos(), level.getRandom());
        if (core.isEmpty()) {
            c.getSource().sendFailure(Component.literal("No tutorial Wayshrine placed (no fit site, or the template is missing)"));
            return 0;
        }
        line(c.getSource(), Component.literal("Tutorial Wayshrine placed at " + core.get().toShortString()));
        return 1;
    }

    private static int light(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        if (!ServerConfig.allowSimulate()) throw SIMULATE_DISABLED.create();
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(c, "pos");
        // `simulateLight` returns null on success and a message component describing the refusal
        // otherwise; that component is sent as the failure.
        var no = WayshrineService.simulateLight(c.getSource().getLevel(), pos);
        if (no != null) { c.getSource().sendFailure(no); return 0; }
        line(c.getSource(), Component.literal("Wayshrine at " + pos.toShortString() + " lit"));
        return 1;
    }

    private static int reset(CommandContext<CommandSourceStack> c, boolean stone) throws CommandSyntaxException {
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(c, "pos");
        // Uses the same null-or-message convention as `simulateLight`. The `stone` flag is passed
        // through, and the reply says the stone can drop again.
        var no = WayshrineService.reset(c.getSource().getLevel(), pos, stone);
        if (no != null) { c.getSource().sendFailure(no); return 0; }
        line(c.getSource(), Component.literal("Wayshrine at " + pos.toShortString() + " reset"
                + (stone ? "; its stone can drop again" : "")));
        return 1;
    }

    /**
     * Works only when the block entity at the position is a Wayshrine core. It drops the stone for
     * that core's type, then rewrites the matching record with stoneGiven set to true and copies
     * every other field. If no record exists, only the drop happens. The reply names the position
     * one block above the core.
     */
    private static int stone(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(c, "pos");
        ServerLevel level = c.getSource().getLevel();
        if (level.getBlockEntity(pos) instanceof WayshrineCoreBlockEntity be) {
            WayshrineService.dropStone(level, pos, be.type());
            WayshrineSavedData sd = WayshrineSavedData.get(c.getSource().getServer());
            // `immutable()` keeps the key of the saved record from sharing a position object that
            // could still change.
            GlobalPos gp = GlobalPos.of(level.dimension(), pos.immutable());
            sd.record(gp).ifPresent(r -> sd.put(new WayshrineSavedData.Record(gp,
                    r.type(), r.phase(), r.intact(), r.litAge(), r.litAt(), true)));
            line(c.getSource(), Component.literal("Wayshrine Stone of " + be.type()
                    + " dropped at " + pos.above().toShortString()));
            return 1;
        }
        c.getSource().sendFailure(Component.literal("No Wayshrine core at " + pos.toShortString()));
        return 0;
    }
}
