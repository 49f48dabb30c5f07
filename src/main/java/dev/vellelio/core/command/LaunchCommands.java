/*
 * Builds the command tree for launch controls: status sends a control's report lines, and finish
 * lands a probe in flight at once. Both subcommands resolve a position in the source's own level
 * and look for a LaunchControlBlockEntity there. Without a position, status picks the nearest
 * control from LaunchService's list for that level. Failures surface as the four fixed command
 * exceptions declared below, which the command dispatcher reports to the caller.
 */
package dev.vellelio.core.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.launch.LaunchControlBlockEntity;
import dev.vellelio.core.launch.LaunchService;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** The {@code launch} status and finish commands. */
final class LaunchCommands {

	/**
	 * Each exception type is built once, and create() makes a fresh exception for each failure.
	 */
	private static final SimpleCommandExceptionType SIMULATE_DISABLED = new SimpleCommandExceptionType(
		Component.literal("Simulation is disabled; set debug.allowSimulate = true in vellelio-server.toml"));
	private static final SimpleCommandExceptionType NO_CONTROL =
		new SimpleCommandExceptionType(Component.literal("No launch control there"));
	private static final SimpleCommandExceptionType NONE_LOADED =
		new SimpleCommandExceptionType(Component.literal("No launch control is loaded in this dimension"));
	private static final SimpleCommandExceptionType NO_MISSION =
		new SimpleCommandExceptionType(Component.literal("No probe is in flight there"));

	private LaunchCommands() {
	}

	/** {@code launch status [pos]} and {@code launch finish <pos>}. */
	static LiteralArgumentBuilder<CommandSourceStack> launch() {
		// status without a position passes null, which status() reads as "use the nearest loaded
		// control"; getLoadedBlockPos rejects positions that are not loaded.
		return Commands.literal("launch")
			.then(Commands.literal("status")
				.executes(c -> status(c, null))
				.then(Commands.argument("pos", BlockPosArgument.blockPos())
					.executes(c -> status(c, BlockPosArgument.getLoadedBlockPos(c, "pos")))))
			// Lands the probe in flight at once; only allowed when simulation is enabled.
			.then(Commands.literal("finish")
				.then(Commands.argument("pos", BlockPosArgument.blockPos())
					.executes(LaunchCommands::finish)));
	}

	/**
	 * Returns 1 when the control at the position reports a complete complex and 0 otherwise, so
	 * the command result can be tested; the status lines are sent either way.
	 */
	private static int status(CommandContext<CommandSourceStack> c, BlockPos pos)
		throws com.mojang.brigadier.exceptions.CommandSyntaxException {
		ServerLevel level = c.getSource().getLevel();
		if (pos == null) {
			// With no position, use the loaded launch control nearest the source.
			Vec3 at = c.getSource().getPosition();
			// Compares squared distances from the source position to each block centre; an empty
			// list throws NONE_LOADED.
			pos = LaunchService.controls(level).stream()
				.min(java.util.Comparator.comparingDouble(p -> p.distToCenterSqr(at)))
				.orElseThrow(NONE_LOADED::create);
		}
		for (Component line : LaunchService.status(level, pos)) {
			// false sends each line to the source only, without broadcasting it to operators.
			c.getSource().sendSuccess(() -> line, false);
		}
		// An explicit position may hold no launch control; the instanceof test then yields 0
		// instead of failing.
		return level.getBlockEntity(pos) instanceof LaunchControlBlockEntity be && be.complex().complete() ? 1 : 0;
	}

	private static int finish(CommandContext<CommandSourceStack> c) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
		// The config is checked first, so a server with simulation disabled refuses even a valid
		// position.
		if (!ServerConfig.allowSimulate()) {
			throw SIMULATE_DISABLED.create();
		}
		ServerLevel level = c.getSource().getLevel();
		BlockPos pos = BlockPosArgument.getLoadedBlockPos(c, "pos");
		if (!(level.getBlockEntity(pos) instanceof LaunchControlBlockEntity be)) {
			throw NO_CONTROL.create();
		}
		// finishNow returning false is reported as no probe in flight.
		if (!be.finishNow()) {
			throw NO_MISSION.create();
		}
		// true also broadcasts the message to other operators.
		c.getSource().sendSuccess(() -> Component.literal("The probe at " + pos.toShortString() + " lands now"), true);
		return 1;
	}
}
