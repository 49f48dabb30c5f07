/*
 * Builds the "starfall" Brigadier command tree and runs each subcommand against the overworld's
 * Starfall state. Each branch reads its arguments, hands the real work to StarfallService or reads
 * the server's SkySavedData, and reports through the command source. The data from
 * StarfallDataLoader.current() supplies both the metal and size suggestions and the defaults for a
 * forced fall. The result is a site id, a count, or 1 on success; soft failures return 0, while an
 * unknown site or invalid data throws a command error.
 */
package dev.vellelio.core.command;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import dev.vellelio.core.compat.ie.StarfallVeins;
import dev.vellelio.core.sky.CraterCarver;
import dev.vellelio.core.sky.SkySavedData;
import dev.vellelio.core.sky.StarfallData;
import dev.vellelio.core.sky.StarfallDataLoader;
import dev.vellelio.core.sky.StarfallRules;
import dev.vellelio.core.sky.StarfallService;
import dev.vellelio.core.sky.StarfallSite;

import java.util.Locale;
import java.util.Optional;
import java.util.Random;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * Starfall subcommands: force a fall, list sites, kick carving, cool or heat a site, place an
 * old crater, and re-add and show the Immersive Engineering veins.
 */
final class StarfallCommands {

    /**
     * Thrown by carve, cool and heat whenever the service returns false for the given id.
     */
    private static final SimpleCommandExceptionType NO_SITE = new SimpleCommandExceptionType(
            Component.literal("No open Starfall site with that id"));
    /**
     * Thrown only by now, before anything is planned, when the loaded data is not valid.
     */
    private static final SimpleCommandExceptionType NO_DATA = new SimpleCommandExceptionType(
            Component.literal("Starfall data is not loaded (data/vellelio/vellelio_sky/starfall.json rejected?)"));

    private StarfallCommands() {}

    /**
     * "now" accepts four forms: no arguments, pos, pos plus metal, or pos plus metal plus size.
     * Metal and size therefore need a pos, and size needs a metal. Ids for carve, cool and heat
     * parse as longs of at least 1, so 0 or a negative fails at parse time. Suggestions read the
     * current data on each request, so they follow a data reload.
     */
    static LiteralArgumentBuilder<CommandSourceStack> starfall() {
        return literal("starfall")
                .then(literal("now")
                        .executes(c -> now(c, null, null, null))
                        .then(argument("pos", BlockPosArgument.blockPos())
                                .executes(c -> now(c, BlockPosArgument.getBlockPos(c, "pos"), null, null))
                                .then(argument("metal", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                StarfallDataLoader.current().metals().keySet(), b))
                                        .executes(c -> now(c, BlockPosArgument.getBlockPos(c, "pos"),
                                                StringArgumentType.getString(c, "metal"), null))
                                        .then(argument("size", StringArgumentType.word())
                                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                        StarfallDataLoader.current().sizes().keySet(), b))
                                                .executes(c -> now(c, BlockPosArgument.getBlockPos(c, "pos"),
                                                        StringArgumentType.getString(c, "metal"),
                                                        StringArgumentType.getString(c, "size")))))))
                .then(literal("list").executes(StarfallCommands::list))
                .then(literal("carve").then(argument("id", LongArgumentType.longArg(1))
                        .executes(StarfallCommands::carve)))
                .then(literal("cool").then(argument("id", LongArgumentType.longArg(1))
                        .executes(c -> hot(c, false))))
                .then(literal("heat").then(argument("id", LongArgumentType.longArg(1))
                        .executes(c -> hot(c, true))))
                .then(literal("old").then(argument("pos", BlockPosArgument.blockPos())
                        .executes(StarfallCommands::old)))
                .then(literal("tonight").executes(StarfallCommands::tonight))
                .then(literal("veins").executes(StarfallCommands::veins));
    }

    /**
     * Success lines here pass false, so the multi-line list and vein reports go to the caller only
     * and are not broadcast to other operators.
     */
    private static void line(CommandSourceStack src, String text) {
        src.sendSuccess(() -> Component.literal(text), false);
    }

    private static int now(CommandContext<CommandSourceStack> c, BlockPos pos,
            String metal, String size) throws CommandSyntaxException {
        ServerLevel ow = c.getSource().getServer().overworld();
        StarfallData data = StarfallDataLoader.current();
        if (!data.valid()) throw NO_DATA.create();
        // The current Age's entry supplies the default metal, size and distance range. If that Age
        // has no entry, the first entry in the ages map's iteration order is used.
        StarfallData.AgeEntry entry = data.entryFor(StarfallService.currentAge(c.getSource().getServer()))
                .orElseGet(() -> data.ages().values().iterator().next());
        // Typed names are lowercased with Locale.ROOT, so "IRON" matches "iron" under any server
        // locale. Defaults from the Age entry are used exactly as stored.
        String m = metal == null ? entry.metal() : metal.toLowerCase(Locale.ROOT);
        String s = size == null ? entry.size() : size.toLowerCase(Locale.ROOT);
        // Both names are checked after the defaults are applied. On a miss, the reply lists every
        // valid key and returns 0 without planning a site.
        if (data.metal(m).isEmpty() || data.size(s).isEmpty()) {
            c.getSource().sendFailure(Component.literal("Unknown metal or size: metals "
                    + data.metals().keySet() + ", sizes " + data.sizes().keySet()));
            return 0;
        }
        // A site counts as forced only when the caller gave a position. An automatically chosen
        // column is not forced.
        boolean forced = pos != null;
        int x;
        int z;
        if (pos != null) {
            x = pos.getX();
            z = pos.getZ();
        } else {
            // Without a position, a free column is picked between the entry's minimum and maximum
            // distance using a fresh Random. An empty result means no column qualified.
            Optional<int[]> col = StarfallService.chooseSite(ow, entry.minDistance(),
                    entry.maxDistance(), new Random());
            if (col.isEmpty()) {
                c.getSource().sendFailure(Component.literal("No free site within "
                        + entry.minDistance() + ".." + entry.maxDistance() + " blocks"));
                return 0;
            }
            x = col.get()[0];
            z = col.get()[1];
        }
        SkySavedData d = SkySavedData.get(c.getSource().getServer());
        // Impact is scheduled 120 game ticks from now, which matches the reply text. At the normal
        // 20 ticks a second, that is six seconds.
        StarfallSite site = StarfallService.plan(ow, d, x, z, m, s, ow.getGameTime() + 120, forced);
        c.getSource().sendSuccess(() -> Component.literal("Starfall " + site + " in 120 ticks"), true);
        // The command result is the new site's id narrowed to int.
        return (int) site.id;
    }

    private static int list(CommandContext<CommandSourceStack> c) {
        CommandSourceStack src = c.getSource();
        SkySavedData d = SkySavedData.get(src.getServer());
        long now = src.getServer().overworld().getGameTime();
        Vec3 at = src.getPosition();
        line(src, "Starfall: " + d.sites().size() + " sites, " + d.openCount() + " open;"
                + " nights since a fall " + d.nightsSinceFall()
                + ", last metal " + (d.lastMetal().isEmpty() ? "-" : d.lastMetal())
                + ", guaranteed tonight " + d.guaranteedTonight()
                + ", last roll day " + d.lastRollDay()
                + ", data " + (StarfallDataLoader.current().valid() ? "ok" : "MISSING"));
        for (StarfallSite s : d.sites()) {
            // Horizontal distance from the caller to the site column, ignoring height and rounded.
            // For example, a site 30 blocks east and 40 blocks south gives sqrt(900 + 1600) = 50.
            long dist = Math.round(Math.sqrt((s.x - at.x) * (s.x - at.x) + (s.z - at.z) * (s.z - at.z)));
            // A hot site shows the ticks left until coolsAt. For example, coolsAt 1200 at game
            // time 1000 prints "hot 200 t".
            String hot = StarfallRules.cold(now, s.coolsAt)
                    ? "cold" : "hot " + (s.coolsAt - now) + " t";
            // Only LIVE sites have impact timing. Every other origin is printed as "old".
            String impact = s.origin == StarfallSite.Origin.LIVE
                    ? (s.impacted ? "impacted" : "impact in " + (s.impactTime - now) + " t") : "old";
            // A centreY of Integer.MIN_VALUE is printed as "~". The cursor is shown against the
            // size of the carving plan, which is rebuilt for each site on every list.
            line(src, "#" + s.id + " " + s.state + " " + s.metal + "/" + s.size + " " + impact
                    + ", " + dist + " blocks away at " + s.x + " "
                    + (s.centreY == Integer.MIN_VALUE ? "~" : s.centreY) + " " + s.z
                    + ", " + hot + ", moves " + s.moves
                    + ", cursor " + s.cursor + "/" + CraterCarver.plan(s).ops().size()
                    + ", core " + (s.core == null ? "-" : s.core.toShortString())
                    + ", vein " + s.veinAdded);
        }
        // Returns the total number of sites, open or not.
        return d.sites().size();
    }

    private static int carve(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        long id = LongArgumentType.getLong(c, "id");
        // A true result means a chunk ticket was added. The carving itself happens later, once
        // those chunks load.
        if (!StarfallService.carveNow(c.getSource().getServer().overworld(), id)) throw NO_SITE.create();
        c.getSource().sendSuccess(() -> Component.literal(
                "Starfall #" + id + ": ticket added, carving once the chunks are loaded"), true);
        return 1;
    }

    private static int hot(CommandContext<CommandSourceStack> c, boolean hot)
            throws CommandSyntaxException {
        long id = LongArgumentType.getLong(c, "id");
        // Cool and heat share this path, and the flag picks the direction for setHot and for the
        // reply.
        if (!StarfallService.setHot(c.getSource().getServer().overworld(), id, hot)) throw NO_SITE.create();
        c.getSource().sendSuccess(() -> Component.literal(
                "Starfall #" + id + (hot ? " glows again" : " cooled")), true);
        return 1;
    }

    private static int old(CommandContext<CommandSourceStack> c) {
        BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
        ServerLevel ow = c.getSource().getServer().overworld();
        // Plans an old crater at the given column in the saved data. The result is its id,
        // narrowed like a live fall's id.
        StarfallSite s = StarfallService.oldCrater(ow, SkySavedData.get(c.getSource().getServer()),
                pos.getX(), pos.getZ(), true);
        c.getSource().sendSuccess(() -> Component.literal("Old crater " + s), true);
        return (int) s.id;
    }

    private static int tonight(CommandContext<CommandSourceStack> c) {
        // Only records the request. The message promises a fall on the next clear night.
        StarfallService.requestTonight(c.getSource().getServer());
        c.getSource().sendSuccess(() -> Component.literal(
                "The next clear night falls for sure"), true);
        return 1;
    }

    private static int veins(CommandContext<CommandSourceStack> c) {
        CommandSourceStack src = c.getSource();
        // Without the immersiveengineering mod loaded, the command fails with 0 before touching
        // any veins.
        if (!ModList.get().isLoaded("immersiveengineering")) {
            src.sendFailure(Component.literal("Immersive Engineering is not loaded"));
            return 0;
        }
        // This is only a warning. Reconciliation still runs, and its count is reported either way.
        if (!StarfallService.automationOpen(src.getServer())) {
            line(src, "The automation Age is not open: no veins yet");
        }
        // The number of veins re-added becomes both the printed count and the command result.
        int added = StarfallService.reconcileVeins(src.getServer(), true);
        line(src, "Veins re-added: " + added);
        for (StarfallSite s : SkySavedData.get(src.getServer()).sites()) {
            // Vein descriptions are printed only for sites in the CARVED state.
            if (s.state != StarfallSite.State.CARVED) continue;
            line(src, "#" + s.id + " at " + s.x + " " + s.z + ": "
                    + String.join("; ", StarfallVeins.describe(s.x, s.z)));
        }
        return added;
    }
}
