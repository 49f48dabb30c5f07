/*
 * Builds the "anchor" command subtree with its list and status branches. Anchor tiers travel as
 * bit masks, where bit t stands for tier t, and tierList renders them. list walks every anchor
 * position and shard mask in the saved data and asks AnchorService which tiers are in force for
 * each one. status finds one anchor, either at a loaded position the caller gives or by scanning
 * near the caller. It then prints that anchor's shards, the shrine snapshot, the age state, the
 * tiers in force and their blessing ids.
 */
package dev.vellelio.core.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import dev.vellelio.core.anchor.AnchorRegistry;
import dev.vellelio.core.anchor.AnchorRules;
import dev.vellelio.core.anchor.AnchorSavedData;
import dev.vellelio.core.anchor.AnchorService;
import dev.vellelio.core.anchor.SkyAnchorBlockEntity;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.shrine.Blessing;
import dev.vellelio.core.shrine.BlessingSources;
import dev.vellelio.core.shrine.Blessings;
import dev.vellelio.core.shrine.ShrineState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * The /vellelio anchor family: a list of all known Sky Anchors and the status
 * of a single one.
 */
final class AnchorCommands {
    /**
     * Thrown by status whenever no SkyAnchorBlockEntity is found, whether the position came from
     * the scan or from the argument.
     */
    private static final SimpleCommandExceptionType NO_ANCHOR = new SimpleCommandExceptionType(
            Component.literal("No Sky Anchor within 16 blocks"));

    private AnchorCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> anchor() {
        // Without a position, status gets null and scans around the caller; with one,
        // getLoadedBlockPos rejects positions in unloaded chunks before status runs.
        return Commands.literal("anchor")
                .then(Commands.literal("list").executes(AnchorCommands::list))
                .then(Commands.literal("status")
                        .executes(c -> status(c, null))
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(c -> status(c, BlockPosArgument.getLoadedBlockPos(c, "pos")))));
    }

    /** "0, 2, 8", or "none" for the empty mask. */
    static String tierList(int mask) {
        List<String> out = new ArrayList<>();
        // Only bits 0 through 8 are read, so higher bits never show; for example mask 261 (binary
        // 100000101) gives "0, 2, 8".
        for (int t = 0; t < 9; t++) {
            if ((mask & (1 << t)) != 0) out.add(Integer.toString(t));
        }
        // A mask with none of the nine low bits set yields "none" rather than an empty string.
        return out.isEmpty() ? "none" : String.join(", ", out);
    }

    /** Every known anchor with its shard tiers and in-force tiers, one line each. */
    private static int list(CommandContext<CommandSourceStack> c) {
        MinecraftServer server = c.getSource().getServer();
        // Keys are dimension-qualified positions, and values are the shard tier masks stored for
        // them.
        Map<GlobalPos, Integer> all = AnchorSavedData.get(server).anchors();
        c.getSource().sendSuccess(() -> Component.literal("Sky Anchors: " + all.size()
                + ", Space Age " + (AnchorService.ageOpen(server) ? "open" : "closed")
                + ", radius " + ServerConfig.anchorRadius()), false);
        all.forEach((where, tiers) -> {
            // When nothing is in force, the line shows the reason from AnchorService.status
            // instead of "(active)".
            int active = AnchorService.activeMask(server, tiers);
            c.getSource().sendSuccess(() -> Component.literal("  "
                    + where.dimension().location() + " " + where.pos().toShortString()
                    + ": shards " + tierList(tiers) + ", in force " + tierList(active)
                    + (active != 0 ? " (active)" : " (" + AnchorService.status(server, tiers) + ")")), false);
        });
        // The command result is the anchor count, so it is 0 when none are known.
        return all.size();
    }

    private static int status(CommandContext<CommandSourceStack> c, @Nullable BlockPos at) throws CommandSyntaxException {
        CommandSourceStack src = c.getSource();
        ServerLevel level = src.getLevel();
        // The scan centre is the block containing the caller's exact position, and the scan covers
        // only the caller's level.
        BlockPos pos = at != null ? at : nearest(level, BlockPos.containing(src.getPosition()));
        // A null position short-circuits before the lookup, and the pattern binds be only for a
        // Sky Anchor block entity.
        if (pos == null || !(level.getBlockEntity(pos) instanceof SkyAnchorBlockEntity be)) throw NO_ANCHOR.create();
        MinecraftServer server = src.getServer();
        // The snapshot can be null; then the awakened tiers print as "none" and the shrine as "not
        // intact".
        ShrineState.Snapshot st = ShrineState.get();
        int tiers = be.tiers();
        int active = AnchorService.activeMask(server, tiers);
        AnchorRules.Status status = AnchorService.status(server, tiers);
        List<String> names = Blessings.blessingsOfMask(active).stream().map(Blessing::id).toList();
        src.sendSuccess(() -> Component.literal("Sky Anchor at "
                + level.dimension().location() + " " + pos.toShortString()
                + ": shards " + tierList(tiers)
                + ", awakened " + tierList(st == null ? 0 : BlessingSources.allTiers(st.awakened()))
                + ", shrine " + (st != null && st.intact() ? "intact" : "not intact")
                + ", Space Age " + (AnchorService.ageOpen(server) ? "open" : "closed")), false);
        // Hearthward reports whether tier 0 holds within the mask in force.
        src.sendSuccess(() -> Component.literal("  " + status
                + ": in force " + tierList(active) + " " + names
                + ", Hearthward " + (AnchorRules.holds(active, 0) ? "yes" : "no")
                + ", radius " + ServerConfig.anchorRadius()), false);
        // The command result is the mask in force, so tiers 0 and 2 give 5.
        return active;
    }

    /** The anchor nearest by squared distance; the scan is bounded at
        16 blocks across and 8 up or down. */
    @Nullable
    private static BlockPos nearest(ServerLevel level, BlockPos from) {
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        // The inclusive box spans 33 by 17 by 33, which is 18513 positions checked one by one.
        for (BlockPos p : BlockPos.betweenClosed(
                from.offset(-16, -8, -16), from.offset(16, 8, 16))) {
            if (!level.getBlockState(p).is(AnchorRegistry.SKY_ANCHOR.get())) continue;
            double d = p.distSqr(from);
            // Strict less-than keeps the first anchor found when two lie at the same distance.
            if (d < bestD) {
                bestD = d;
                // betweenClosed reuses one mutable position across iterations, so the best one
                // must be copied.
                best = p.immutable();
            }
        }
        return best;
    }
}
