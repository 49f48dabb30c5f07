/*
 * Builds the isles branch of the vellelio Brigadier command and the handlers behind each of its
 * leaves. locate and shrine search the overworld around the source's position and time the search
 * with System.nanoTime. list, lode and fallback status read IsleSavedData. fallback check,
 * fallback place and place call IsleService, and both placing paths report through report. Every
 * handler returns a count or 1/0 as the command result and writes one chat line per fact through
 * line.
 */
package dev.vellelio.core.command;

import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;
import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.isles.IsleSavedData;
import dev.vellelio.core.isles.IsleSearch;
import dev.vellelio.core.isles.IsleService;
import dev.vellelio.core.isles.IsleSpec;

import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

/**
 * /vellelio isles: the drifting clusters in plain words. locate searches the world for the nearest
 * cluster; the rest reads the saved record, and place records a hand-placed cluster.
 */
final class IsleCommands {

    /**
     * A holder of static builders and handlers; it is never instantiated.
     */
    private IsleCommands() {}

    /**
     * locate defaults to a 2048-block radius and otherwise takes a radius that Brigadier keeps
     * between 64 and 16384. fallback place without a position uses the server's anchor, and with
     * one records at that position.
     */
    static LiteralArgumentBuilder<CommandSourceStack> isles() {
        return literal("isles")
                .then(literal("locate")
                        .executes(c -> locate(c, 2048))
                        .then(argument("radius", integer(64, 16384)).executes(c -> locate(c, getInteger(c, "radius")))))
                .then(literal("shrine").executes(IsleCommands::shrine))
                .then(literal("list").executes(IsleCommands::list))
                .then(literal("lode").then(argument("pos", BlockPosArgument.blockPos()).executes(IsleCommands::lode)))
                .then(literal("fallback")
                        .then(literal("status").executes(IsleCommands::fallbackStatus))
                        .then(literal("check").executes(IsleCommands::fallbackCheck))
                        .then(literal("place")
                                .executes(c -> fallbackPlace(c, null))
                                .then(argument("pos", BlockPosArgument.blockPos()).executes(c -> fallbackPlace(
                                        c, BlockPosArgument.getBlockPos(c, "pos"))))))
                .then(literal("place")
                        .then(argument("pos", BlockPosArgument.blockPos()).executes(IsleCommands::place)));
    }

    /**
     * Passing false keeps each line from being broadcast to other operators; it goes to the source
     * only.
     */
    private static void line(CommandSourceStack src, String text) {
        src.sendSuccess(() -> Component.literal(text), false);
    }

    /**
     * Renders a spec as size id, radius, position and tip, then lode and Wind Shrine only when
     * set, and finally the tree and crystal counts, such as "<id> r12 at 100 140 -40 (tip 120,
     * lode, 5 trees, 3 clusters)".
     */
    private static String describe(IsleSpec s) {
        return s.size().id() + " r" + s.radius() + " at " + s.x() + " " + s.top() + " " + s.z() + " (tip " + s.tip()
                + (s.lode() ? ", lode" : "") + (s.shrine() ? ", Wind Shrine" : "") + ", " + s.trees() + " trees, "
                + s.crystals() + " clusters)";
    }

    /** Reports the nearest cluster and how long the search took. */
    private static int locate(CommandContext<CommandSourceStack> c, int radius) {
        // Always searches the overworld at the source's coordinates, even when the source stands
        // in another dimension.
        ServerLevel ow =
                c.getSource().getServer().overworld();
        BlockPos from = BlockPos.containing(c.getSource().getPosition());
        long t0 = System.nanoTime();
        // The predicate accepts every cluster and the limit of 1 asks for only the nearest.
        List<IsleSearch.Found> found = IsleSearch.nearest(ow, from, radius, p -> true, 1);
        // Integer division truncates, so a search under one millisecond reports 0 ms.
        long ms = (System.nanoTime() - t0) / 1_000_000L;
        if (found.isEmpty()) {
            c.getSource()
                    .sendFailure(Component.literal(
                            "No Drifting Isle within " + radius + " blocks (" + ms + " ms)"));
            return 0;
        }
        IsleSearch.Found f = found.get(0);
        line(
                c.getSource(),
                "Drifting Isle cluster in chunk " + f.chunk().x + " " + f.chunk().z + ", "
                        + (int) f.distance() + " blocks away, " + f.isles().size() + " isles (" + ms + " ms)");
        for (IsleSpec s : f.isles()) {
            line(c.getSource(), "  " + describe(s));
        }
        // The command result is the number of isles in the cluster found.
        return f.isles().size();
    }

    /** The nearest Wind Shrine core on an isle within the wayshrine pointer radius, with the search time. */
    private static int shrine(CommandContext<CommandSourceStack> c) {
        ServerLevel ow =
                c.getSource().getServer().overworld();
        BlockPos from = BlockPos.containing(c.getSource().getPosition());
        // The config value is in chunks and is converted to blocks; for example, 8 chunks gives a
        // 128-block radius.
        int radius = ServerConfig.wayshrinePointerRadiusChunks() * 16;
        long t0 = System.nanoTime();
        Optional<BlockPos> core = IsleService.nearestShrine(ow, from, radius, pos -> false);
        long ms = (System.nanoTime() - t0) / 1_000_000L;
        if (core.isEmpty()) {
            c.getSource()
                    .sendFailure(Component.literal("No Wind Shrine on an isle within " + radius + " blocks (" + ms
                            + " ms)"));
            return 0;
        }
        BlockPos p = core.get();
        line(
                c.getSource(),
                "Wind Shrine core at " + p.getX() + " " + p.getY() + " " + p.getZ() + ", "
                        + (int) Math.sqrt(p.distSqr(from.atY(p.getY()))) + " blocks away (" + ms + " ms)");
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> c) {
        IsleSavedData d = IsleSavedData.get(c.getSource().getServer());
        // The empty message does not return early; the loop runs zero times and the summary line
        // below is still sent.
        if (d.clusters().isEmpty()) {
            line(c.getSource(), "No clusters placed by code");
        }
        for (IsleSavedData.Cluster k : d.clusters()) {
            line(
                    c.getSource(),
                    "#" + k.id + " " + k.origin + " at " + k.x + " " + k.z
                            + (k.done() ? ", stands" : ", waits for its chunks"));
            for (int i = 0; i < k.isles.size(); i++) {
                line(
                        c.getSource(),
                        "  " + i + ": " + describe(k.isles.get(i))
                                + (k.skipped[i] ? " skipped (blocked)" : k.placed[i] ? " placed" : " waiting"));
            }
        }
        line(
                c.getSource(),
                d.reform().size() + " lodes wait to re-form; placer jobs " + IsleService.jobs());
        return d.clusters().size();
    }

    /** Names the block at the position and whether it is queued to re-form. */
    private static int lode(CommandContext<CommandSourceStack> c) {
        // Uses the source's own level, not the overworld, and the queue key pairs that dimension
        // with the position, so the same coordinates in another dimension are a separate entry.
        ServerLevel level = c.getSource().getLevel();
        BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
        boolean queued = IsleSavedData.get(c.getSource().getServer())
                .reform()
                .contains(GlobalPos.of(level.dimension(), pos));
        line(
                c.getSource(),
                "At " + pos.toShortString() + ": "
                        + BuiltInRegistries.BLOCK
                                .getKey(level.getBlockState(pos).getBlock())
                        + (queued ? ", queued to re-form" : ", not queued") + "; lode yield "
                        + ServerConfig.islesLodeYield());
        return queued ? 1 : 0;
    }

    private static int fallbackStatus(CommandContext<CommandSourceStack> c) {
        IsleSavedData d = IsleSavedData.get(c.getSource().getServer());
        BlockPos anchor =
                IsleService.anchor(c.getSource().getServer());
        line(
                c.getSource(),
                "Anchor " + anchor.toShortString() + ", radius " + ServerConfig.islesFallbackRadius()
                        + ", fallback " + (ServerConfig.islesFallback() ? "on" : "off"));
        line(
                c.getSource(),
                d.fallback()
                        .map(k -> "Fallback cluster #" + k.id + " at " + k.x + " " + k.z
                                + (k.done() ? ", stands" : ", waits for its chunks")
                                + k.shrineCore()
                                        .map(p -> "; Wind Shrine core " + p.toShortString())
                                        .orElse(""))
                        .orElse("No fallback cluster"));
        line(
                c.getSource(),
                d.knownStart()
                        .map(p -> "Known isle start " + p.toShortString())
                        .orElse("No known isle start"));
        // Returns 1 only when a fallback cluster is recorded; the anchor and known-start lines are
        // informational.
        return d.fallback().isPresent() ? 1 : 0;
    }

    private static int fallbackCheck(CommandContext<CommandSourceStack> c) {
        line(
                c.getSource(),
                "Fallback check: " + IsleService.ensureFallback(c.getSource().getServer()));
        return 1;
    }

    private static int fallbackPlace(CommandContext<CommandSourceStack> c, BlockPos pos) {
        ServerLevel ow =
                c.getSource().getServer().overworld();
        // Without a position a new fallback is built at the server anchor with a fresh random
        // source. With one, placeCluster records it at that x and z under the FALLBACK origin,
        // with the final flag false where place passes true.
        var k = pos == null
                ? IsleService.newFallback(
                        ow, IsleService.anchor(c.getSource().getServer()), RandomSource.create())
                : IsleService.placeCluster(
                        ow, pos.getX(), pos.getZ(), IsleSavedData.Origin.FALLBACK, true, ow.getSharedSpawnPos(), false);
        return report(c, k);
    }

    private static int place(CommandContext<CommandSourceStack> c) {
        ServerLevel ow =
                c.getSource().getServer().overworld();
        BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
        // Records a cluster at the given x and z under the MANUAL origin. The y of the argument is
        // ignored.
        return report(
                c,
                IsleService.placeCluster(
                        ow, pos.getX(), pos.getZ(), IsleSavedData.Origin.MANUAL, true, ow.getSharedSpawnPos(), true));
    }

    /**
     * An empty result is reported as a failure with result 0. Otherwise the cluster id, position
     * and each isle are listed, and the result is the number of isles.
     */
    private static int report(CommandContext<CommandSourceStack> c, Optional<IsleSavedData.Cluster> k) {
        if (k.isEmpty()) {
            c.getSource()
                    .sendFailure(
                            Component.literal("No room for a cluster there (too near spawn or a claim, or the terrain is too high for the band)"));
            return 0;
        }
        line(
                c.getSource(),
                "Cluster #" + k.get().id + " recorded at " + k.get().x + " " + k.get().z
                        + "; it is placed once its chunks are loaded");
        for (IsleSpec s : k.get().isles) {
            line(c.getSource(), "  " + describe(s));
        }
        return k.get().isles.size();
    }
}
