/*
 * Builds the Brigadier tree for the "sky" debug commands, and each leaf calls one static handler
 * that reads world state or config and reports back through line(). The aurora handlers store an
 * override in SkySavedData, or sample overworld temperatures at the configured reference Y, either
 * for one column or along four compass rays. The storm handlers force the weather StormWeather
 * reports, project rod output from TFC weather, or act on a Storm Rod block entity found through
 * rod(). Each handler returns a number that serves as the command result, so execute store can
 * read it.
 */
package dev.vellelio.core.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.compat.tfc.TfcWeather;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.perf.RegrowthProbe;
import dev.vellelio.core.sky.AuroraRules;
import dev.vellelio.core.sky.AuroraService;
import dev.vellelio.core.sky.ClimateSource;
import dev.vellelio.core.sky.ClimateSources;
import dev.vellelio.core.sky.HarvestRegistry;
import dev.vellelio.core.sky.SkyHarvestData;
import dev.vellelio.core.sky.SkyHarvestDataLoader;
import dev.vellelio.core.sky.SkySavedData;
import dev.vellelio.core.sky.StormForecast;
import dev.vellelio.core.sky.StormRodBlock;
import dev.vellelio.core.sky.StormRodBlockEntity;
import dev.vellelio.core.sky.StormWeather;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;

/**
 * "sky" subcommands -- test the Aurora conditions, force the weather the Storm Rods see,
 * check or strike a rod, and forecast rod output.
 */
final class SkyHarvestCommands {

    /**
     * Holds only static members and is never instantiated.
     */
    private SkyHarvestCommands() {}

    /**
     * Brigadier enforces the argument ranges before any handler runs, so the handlers do no bounds
     * checks. The defaults are a band radius of 2048, 600 seconds of weather and 5 forecast hours;
     * "auto" passes 0 seconds. Status without a position uses the source position, rounded down to
     * a block by BlockPos.containing.
     */
    static LiteralArgumentBuilder<CommandSourceStack> sky() {
        return Commands.literal("sky")
                .then(Commands.literal("aurora")
                        .then(Commands.literal("on").executes(c -> override(c, AuroraRules.Override.ON)))
                        .then(Commands.literal("off").executes(c -> override(c, AuroraRules.Override.OFF)))
                        .then(Commands.literal("auto").executes(c -> override(c, AuroraRules.Override.AUTO)))
                        .then(Commands.literal("status")
                                .executes(c -> status(c, BlockPos.containing(c.getSource().getPosition())))
                                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                        .executes(c -> status(c, BlockPosArgument.getBlockPos(c, "pos")))))
                        .then(Commands.literal("band")
                                .executes(c -> band(c, 2048))
                                .then(Commands.argument("radius", IntegerArgumentType.integer(256, 16384))
                                        .executes(c -> band(c, IntegerArgumentType.getInteger(c, "radius"))))))
                .then(Commands.literal("storm")
                        .then(Commands.literal("rain")
                                .executes(c -> weather(c, StormWeather.Mode.RAIN, 600))
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 86400))
                                        .executes(c -> weather(c, StormWeather.Mode.RAIN,
                                                IntegerArgumentType.getInteger(c, "seconds")))))
                        .then(Commands.literal("thunder")
                                .executes(c -> weather(c, StormWeather.Mode.THUNDER, 600))
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 86400))
                                        .executes(c -> weather(c, StormWeather.Mode.THUNDER,
                                                IntegerArgumentType.getInteger(c, "seconds")))))
                        .then(Commands.literal("clear")
                                .executes(c -> weather(c, StormWeather.Mode.CLEAR, 600))
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 86400))
                                        .executes(c -> weather(c, StormWeather.Mode.CLEAR,
                                                IntegerArgumentType.getInteger(c, "seconds")))))
                        .then(Commands.literal("auto")
                                .executes(c -> weather(c, StormWeather.Mode.AUTO, 0)))
                        .then(Commands.literal("strike")
                                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                        .executes(SkyHarvestCommands::strike)))
                        .then(Commands.literal("status")
                                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                        .executes(SkyHarvestCommands::rodStatus)))
                        .then(Commands.literal("forecast")
                                .executes(c -> forecast(c, 5))
                                .then(Commands.argument("hours", IntegerArgumentType.integer(1, 200))
                                        .executes(c -> forecast(c, IntegerArgumentType.getInteger(c, "hours"))))))
                .then(Commands.literal("regrowth")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .then(Commands.argument("times", IntegerArgumentType.integer(1, 100000))
                                        .executes(SkyHarvestCommands::regrowth))));
    }

    /** Drives RegrowthProbe: the real spread, n times at pos, timed (debug.allowSimulate only). */
    private static int regrowth(CommandContext<CommandSourceStack> c) {
        // The gate is checked before any argument is read, so a disabled server never runs the
        // probe, and 0 marks the failure.
        if (!ServerConfig.allowSimulate()) {
            c.getSource().sendFailure(Component.literal(
                    "Debug command: set debug.allowSimulate = true in vellelio-server.toml"));
            return 0;
        }
        // Each string returned by the probe is sent as its own chat line.
        RegrowthProbe.spread(c.getSource().getLevel(), BlockPosArgument.getBlockPos(c, "pos"),
                IntegerArgumentType.getInteger(c, "times")).forEach(l -> line(c.getSource(), l));
        return 1;
    }

    // ---- storm forecast ----

    /** Rod output over the next N real hours, projected from the TFC weather of this world. */
    private static int forecast(CommandContext<CommandSourceStack> c, int hours) {
        // TfcWeather is only reached when the "tfc" mod is loaded; otherwise the command fails and
        // returns 0.
        if (!ModList.get().isLoaded("tfc")) {
            c.getSource().sendFailure(Component.literal(
                    "The forecast reads TerraFirmaCraft's weather; TFC is not loaded"));
            return 0;
        }
        // 20 ticks per second times 3600 seconds gives 72,000. The long literal makes the product
        // a long, so 5 hours becomes 360,000 ticks.
        long ticks = hours * 72_000L; // 72,000 ticks per real hour
        StormForecast f = TfcWeather.forecast(
                c.getSource().getServer().overworld(), SkyHarvestDataLoader.current().storm(), ticks);
        // The 100.0 factor makes the division floating point, so 90,000 rain ticks out of 360,000
        // prints as 25.0 %. Locale.ROOT keeps the decimal point a dot on every server locale.
        String text = String.format(Locale.ROOT,
                "Storm forecast, next %d real hours (%d ticks) of TFC weather: rain %.1f %% of the time, "
                        + "thunder %.1f %%; one rod: %.1f strikes, %.1f storm glass, %.1f per real hour",
                hours, ticks, 100.0 * f.rainTicks() / ticks, 100.0 * f.thunderTicks() / ticks,
                f.strikes(), f.glass(), f.glassPerRealHour());
        VellelioCore.LOGGER.info(text); // also to the log, whatever the chat settings say
        line(c.getSource(), text);
        // The result is the projected storm glass, rounded half up, so 3.6 becomes 4.
        return (int) Math.round(f.glass());
    }

    /**
     * The message is built lazily by the supplier, and false keeps it from being broadcast to
     * other operators.
     */
    private static void line(CommandSourceStack src, String text) {
        src.sendSuccess(() -> Component.literal(text), false);
    }

    /**
     * Two decimals in Locale.ROOT, so -3.14159 prints as "-3.14".
     */
    private static String f(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static int override(CommandContext<CommandSourceStack> c, AuroraRules.Override o) {
        // Stores the override's id in the server's SkySavedData and echoes that same id.
        SkySavedData.get(c.getSource().getServer()).setAuroraOverride(o.id());
        line(c.getSource(), "Aurora override: " + o.id());
        return 1;
    }

    private static int status(CommandContext<CommandSourceStack> c, BlockPos pos) {
        ServerLevel level = c.getSource().getLevel();
        SkyHarvestData.Aurora a = SkyHarvestDataLoader.current().aurora();
        // Shifting by 4 turns block coordinates into chunk coordinates with floor rounding, so x =
        // -1 is chunk -1 and x = 17 is chunk 1. The loaded check uses the command's level, but the
        // temperature is read from the overworld.
        if (!level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
            // Column not loaded: report only the average computed without loading the chunk.
            float avg = ClimateSources.get().averageTempUnloaded(
                    c.getSource().getServer().overworld(), pos.getX(), a.referenceY(), pos.getZ());
            line(c.getSource(), "Column " + pos.getX() + " " + pos.getZ()
                    + " is not loaded; average at Y " + a.referenceY() + ": " + f(avg)
                    + " C (band at or below " + f(AuroraService.band(c.getSource().getServer())) + ")");
            // Returns 1 here even though no aurora state was evaluated.
            return 1;
        }
        // The full rule evaluation (night, rain, roll, band) only runs for a loaded column.
        AuroraRules.Result r = AuroraService.at(level, pos.getX(), pos.getZ());
        ClimateSource climate = ClimateSources.get();
        ServerLevel ow = c.getSource().getServer().overworld();
        // Both temperatures are sampled in the overworld at referenceY, not at pos.getY(), so the
        // Y in the header can differ from the sampled height.
        float avg = climate.averageTemp(ow, pos.getX(), a.referenceY(), pos.getZ());
        float inst = climate.instantTemp(ow, pos.getX(), a.referenceY(), pos.getZ());
        // Open sky is tested on the block above pos.
        boolean sky = level.canSeeSky(pos.above());
        line(c.getSource(), "Aurora at " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + ": "
                + (r.active() ? "ACTIVE" : "inactive") + " (override " + r.override().id() + ", "
                + level.dimension().location() + ")");
        // floorMod keeps the time of day in 0..23999 even for a negative day time; 30000 prints as
        // 6000.
        line(c.getSource(), "  night " + r.night() + " (day time " + Math.floorMod(ow.getDayTime(), 24000L)
                + "), rain " + r.raining());
        line(c.getSource(), "  at Y " + a.referenceY() + ": average " + f(avg) + " C, now " + f(inst)
                + " C, band at or below " + f(AuroraService.band(c.getSource().getServer()))
                + " -> " + (r.inBand() ? "in the cold band" : "too warm")
                + ", " + (r.coldHalf() ? "cold half" : "warm half"));
        line(c.getSource(), "  roll " + f(r.roll()) + " against chance " + f(r.chance())
                + ", intensity " + f(r.intensity()));
        line(c.getSource(), "  height " + pos.getY() + " (nets need " + a.minY() + "), open sky " + sky);
        // 1 only when the aurora is active, so execute can branch on the result.
        return r.active() ? 1 : 0;
    }

    /**
     * Probe the average temperature along the four compass rays every 256 blocks, without
     * loading chunks, and report the nearest place where the cold band starts.
     */
    private static int band(CommandContext<CommandSourceStack> c, int radius) {
        ServerLevel ow = c.getSource().getServer().overworld();
        SkyHarvestData.Aurora a = SkyHarvestDataLoader.current().aurora();
        ClimateSource climate = ClimateSources.get();
        BlockPos o = BlockPos.containing(c.getSource().getPosition());
        // Each pair is an x and z step matched by index to names; north is negative z.
        int[][] dirs = {{0, -1}, {0, 1}, {1, 0}, {-1, 0}};
        String[] names = {"north", "south", "east", "west"};
        float here = climate.averageTempUnloaded(ow, o.getX(), a.referenceY(), o.getZ());
        double threshold = AuroraService.band(c.getSource().getServer());
        line(c.getSource(), "Average at Y " + a.referenceY() + " here (" + o.getX() + " " + o.getZ()
                + "): " + f(here) + " C; band at or below " + f(threshold) + " C (max_average_temp "
                + f(a.maxAverageTemp()) + ", spawn offset " + f(a.spawnOffset()) + ")");
        // best is the smallest crossing distance over all rays, and -1 means none was found.
        int best = -1;
        String bestText = "";
        for (int d = 0; d < 4; d++) {
            // MAX_VALUE marks a ray with no usable sample, which drops "coldest" from its line.
            float min = Float.MAX_VALUE;
            int first = -1;
            // Samples at multiples of 256 up to radius: 2048 gives 8 points per ray, while 300
            // gives only the point at 256.
            for (int dist = 256; dist <= radius; dist += 256) {
                int x = o.getX() + dirs[d][0] * dist;
                int z = o.getZ() + dirs[d][1] * dist;
                float t = climate.averageTempUnloaded(ow, x, a.referenceY(), z);
                // NaN samples count neither toward the minimum nor toward the band.
                if (Float.isNaN(t)) {
                    continue;
                }
                min = Math.min(min, t);
                // first keeps only this ray's first crossing, while the loop goes on to finish the
                // minimum. The strict < on ties keeps the earlier ray in north, south, east, west
                // order.
                if (first < 0 && t <= threshold) {
                    first = dist;
                    if (best < 0 || dist < best) {
                        best = dist;
                        bestText = x + " " + z + " (" + names[d] + ", " + dist + " blocks, " + f(t) + " C)";
                    }
                }
            }
            line(c.getSource(), "  " + names[d] + ": "
                    + (first < 0 ? "no cold band within " + radius : "cold band from " + first + " blocks")
                    + (min == Float.MAX_VALUE ? "" : ", coldest " + f(min) + " C"));
        }
        line(c.getSource(), best < 0 ? "No cold-band point within " + radius + " blocks."
                : "Nearest cold-band point: " + bestText);
        // Returns the nearest crossing distance, such as 768, or 0 when none was found.
        return Math.max(best, 0);
    }

    private static int weather(CommandContext<CommandSourceStack> c, StormWeather.Mode mode, int seconds) {
        ServerLevel ow = c.getSource().getServer().overworld();
        // Seconds become ticks at 20 per second, so 600 becomes 12,000 ticks. Auto passes 0.
        StormWeather.force(ow, mode, seconds * 20L);
        // The level's own isRaining and isThundering are printed next to the forced mode so the
        // two can be compared.
        line(c.getSource(), "Storm Rods see " + mode.id() + " for " + seconds + " s (the world's own weather: "
                + "raining " + ow.isRaining() + ", thundering " + ow.isThundering() + ")");
        return 1;
    }

    // ---- Storm Rod ----

    private static StormRodBlockEntity rod(CommandContext<CommandSourceStack> c, BlockPos pos) {
        ServerLevel level = c.getSource().getLevel();
        BlockState s = level.getBlockState(pos);
        // Any block other than a Storm Rod at pos yields null.
        if (!s.is(HarvestRegistry.STORM_ROD.get())) {
            return null;
        }
        // The block entity is looked up at the position StormRodBlock.basin derives from the state
        // and pos, which may differ from pos. Null comes back if no StormRodBlockEntity is there.
        return level.getBlockEntity(StormRodBlock.basin(s, pos)) instanceof StormRodBlockEntity be ? be : null;
    }

    private static int strike(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // getLoadedBlockPos throws a CommandSyntaxException for an unloaded position, so rod()
        // only ever sees loaded blocks.
        StormRodBlockEntity be = rod(c, BlockPosArgument.getLoadedBlockPos(c, "pos"));
        if (be == null) {
            c.getSource().sendFailure(Component.literal("No Storm Rod there"));
            return 0;
        }
        // The fused sand count is both reported and used as the command result.
        int fused = be.strike(c.getSource().getLevel());
        line(c.getSource(), "Strike: " + fused + " sand fused, " + be.strikes()
                + " strikes since load, reason " + be.reason());
        return fused;
    }

    private static int rodStatus(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        StormRodBlockEntity be = rod(c, BlockPosArgument.getLoadedBlockPos(c, "pos"));
        if (be == null) {
            c.getSource().sendFailure(Component.literal("No Storm Rod there"));
            return 0;
        }
        ServerLevel level = c.getSource().getLevel();
        // Remaining ticks become whole seconds by truncating division, so 1,199 ticks shows as 59
        // s.
        line(c.getSource(), "Storm Rod: reason " + be.reason() + ", sand " + be.sand()
                + ", output room " + be.outputRoom() + ", strikes " + be.strikes()
                + ", open sky " + be.skyOpen(level) + ", raining " + StormWeather.raining(level)
                + ", thundering " + StormWeather.thundering(level)
                + " (override " + StormWeather.active(level).id()
                + ", " + StormWeather.remaining(level) / 20L + " s left)");
        // The strike count since load is cast to int for the command result.
        return (int) be.strikes();
    }
}
