/*
 * Builds the /crown Brigadier tree with three branches: status reports on a Star Anvil, chords
 * lists the current chord library, and swing forces lens mounts in or out. Without a position,
 * status picks the nearest anvil that CrownService lists for the source's dimension. Swing is
 * refused unless ServerConfig allows simulation; it then parses a lens list and pushes a forced
 * state onto the lens mounts the anvil lists. Each branch returns a count or a flag as its command
 * result.
 */
package dev.vellelio.core.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.crown.Chord;
import dev.vellelio.core.crown.ChordLibrary;
import dev.vellelio.core.crown.CrownService;
import dev.vellelio.core.crown.LensMountBlockEntity;
import dev.vellelio.core.crown.StarAnvilBlockEntity;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * {@code /crown}: status, chord list, and simulated lens swings.
 */
final class CrownCommands {

    /**
     * Player-facing errors; each handler throws the exception built by create(), which Brigadier
     * reports as the command's failure text.
     */
    private static final SimpleCommandExceptionType SIMULATE_DISABLED =
            new SimpleCommandExceptionType(Component.literal(
                    "Simulation is disabled; set debug.allowSimulate = true in vellelio-server.toml"));
    private static final SimpleCommandExceptionType NO_ANVIL =
            new SimpleCommandExceptionType(Component.literal("No Star Anvil there"));
    private static final SimpleCommandExceptionType NONE_LOADED =
            new SimpleCommandExceptionType(Component.literal("No Star Anvil is loaded in this dimension"));
    private static final SimpleCommandExceptionType BAD_LENSES =
            new SimpleCommandExceptionType(Component.literal("Lenses are a comma list of 0..8, or none"));

    private CrownCommands() {}

    /**
     * The status literal passes null so status() searches for an anvil itself; getLoadedBlockPos
     * rejects unloaded positions before any handler runs. lenses is a greedy string, so it takes
     * the rest of the input, spaces included, such as "0, 4, 8".
     */
    static LiteralArgumentBuilder<CommandSourceStack> crown() {
        return Commands.literal("crown")
                .then(Commands.literal("status")
                        .executes(context -> status(context, null))
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(context -> status(context,
                                        BlockPosArgument.getLoadedBlockPos(context, "pos")))))
                .then(Commands.literal("chords").executes(CrownCommands::chords))
                .then(Commands.literal("swing")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .then(Commands.argument("lenses", StringArgumentType.greedyString())
                                        .executes(CrownCommands::swing))));
    }

    /**
     * The result is 1 only when pos holds a Star Anvil that reports formed(), otherwise 0, even
     * though the status lines have already been sent.
     */
    private static int status(CommandContext<CommandSourceStack> context, BlockPos pos)
            throws CommandSyntaxException {
        ServerLevel level = context.getSource().getLevel();
        if (pos == null) {
            Vec3 at = context.getSource().getPosition();
            // distToCenterSqr is the squared distance from the source to the block's centre, so
            // min() picks the nearest anvil; an empty list throws NONE_LOADED.
            pos = CrownService.anvils(level).stream()
                    .min(Comparator.comparingDouble(p -> p.distToCenterSqr(at)))
                    .orElseThrow(NONE_LOADED::create);
        }
        for (Component line : CrownService.status(level, pos)) {
            // sendSuccess takes a supplier, so each loop iteration captures its own line; false
            // keeps these lines from being broadcast to operators.
            context.getSource().sendSuccess(() -> line, false);
        }
        return level.getBlockEntity(pos) instanceof StarAnvilBlockEntity be
                ? (be.formed() ? 1 : 0) : 0;
    }

    /**
     * Sends a gold header with the chord count, appending the rejected entries only when errors()
     * is non-empty, then one line per chord as signal, id and lenses; returns the chord count.
     */
    private static int chords(CommandContext<CommandSourceStack> context) {
        ChordLibrary lib = ChordLibrary.current();
        context.getSource().sendSuccess(() -> Component.literal(
                "Chord library: " + lib.chords().size() + " chords"
                        + (lib.errors().isEmpty() ? "" : ", rejected: " + lib.errors()))
                .withStyle(ChatFormatting.GOLD), false);
        for (Chord chord : lib.chords().values()) {
            context.getSource().sendSuccess(() -> Component.literal(
                    "  " + chord.signal() + ": " + chord.id() + " " + chord.lenses()), false);
        }
        return lib.chords().size();
    }

    private static int swing(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Checked first so that nothing is parsed or changed while simulation is disabled.
        if (!ServerConfig.allowSimulate()) throw SIMULATE_DISABLED.create();
        ServerLevel level = context.getSource().getLevel();
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(context, "pos");
        if (!(level.getBlockEntity(pos) instanceof StarAnvilBlockEntity be)) throw NO_ANVIL.create();
        String arg = StringArgumentType.getString(context, "lenses");
        Set<Integer> lenses = new HashSet<>();
        // Only the exact word "none" clears; any other text must parse as lens numbers.
        boolean clear = arg.equals("none");
        if (!clear) {
            try {
                // For "0, 4,8" the set becomes {0, 4, 8}; repeats collapse. "9" or "-1" throws
                // BAD_LENSES directly, and "a" raises NumberFormatException, which is turned into
                // the same error.
                for (String part : arg.split(",")) {
                    int n = Integer.parseInt(part.trim());
                    if (n < 0 || n >= 9) throw BAD_LENSES.create();
                    lenses.add(n);
                }
            } catch (NumberFormatException e) {
                throw BAD_LENSES.create();
            }
        }
        int n = 0;
        // Positions that no longer hold a LensMountBlockEntity are skipped and not counted. Every
        // counted mount is forced: true if its lensIndex is in the set, false if not, or null to
        // clear the forced state.
        for (BlockPos m : be.mounts()) {
            if (level.getBlockEntity(m) instanceof LensMountBlockEntity mb) {
                mb.setForced(clear ? null : lenses.contains(mb.lensIndex()));
                n++;
            }
        }
        // The lambda needs an effectively final copy of the count; true broadcasts this change to
        // operators.
        final int mounts = n;
        context.getSource().sendSuccess(() -> Component.literal(
                clear ? "Mounts follow redstone again (" + mounts + ")"
                        : "Swinging lenses " + lenses + " in on " + mounts + " mounts"), true);
        return n;
    }
}
