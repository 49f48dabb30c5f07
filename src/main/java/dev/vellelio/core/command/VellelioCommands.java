/*
 * Builds the /vellelio command tree from the areas' branch builders and registers it, together
 * with three ServerCommands listeners, on the given event bus. Two branches are built here. The
 * first is ages simulate, which grants or revokes one Age in the world state, but only when the
 * server config allows it. The second is selftest, which builds every suite in SUITES, runs all of
 * them or only the one whose name matches, and prints each result in green or red. Results collect
 * in one shared Recorder, and the command's result is the number of failed tests.
 */
package dev.vellelio.core.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.loot.LootSelfTest;

import java.util.List;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Builds {@code /vellelio} from the areas' branches, with {@code ages simulate} and {@code selftest}. */
public final class VellelioCommands {
    /** The self-test suites in the build, in the order they run. */
    static final List<Function<MinecraftServer, SelfTest.Suite>> SUITES = List.of(ArkSuite::new, LaunchSuite::new,
            CrownSuite::new, IsleSuite::new, SkySuite::new, WayshrineSuite::new, EndgameSuite::new, LootSuite::new);

    private VellelioCommands() {
    }

    public static void register(IEventBus bus) {
        bus.addListener(VellelioCommands::onRegisterCommands);
        bus.addListener(ServerCommands::register);
        bus.addListener(ServerCommands::onServerTick);
        bus.addListener(ServerCommands::onServerStopped);
    }

    private static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(root(event.getBuildContext()));
    }

    /**
     * Bare /vellelio runs the help listing; only the processor branch is given the build context.
     */
    static LiteralArgumentBuilder<CommandSourceStack> root(CommandBuildContext ctx) {
        return Commands.literal("vellelio")
                .executes(VellelioHelp::list)
                .then(ages())
                .then(selftest())
                .then(StageCommands.stage())
                .then(LocateCommands.locate())
                .then(WayshrineCommands.wayshrine())
                .then(AnchorCommands.anchor())
                .then(CrownCommands.crown())
                .then(MachineCommands.processor(ctx))
                .then(MachineCommands.catalyst())
                .then(BalanceCommands.energy())
                .then(BalanceCommands.ore())
                .then(StarfallCommands.starfall())
                .then(SkyHarvestCommands.sky())
                .then(IsleCommands.isles())
                .then(LaunchCommands.launch())
                .then(ArkCommands.ark())
                .then(BossFightBot.attack());
    }

    /** The loot gate's self-test, run as a suite of its own. */
    private record LootSuite(MinecraftServer server) implements SelfTest.Suite {
        /**
         * This is the name that /vellelio selftest loot matches.
         */
        @Override
        public String name() {
            return "loot";
        }

        @Override
        public void run(SelfTest.Recorder r) {
            LootSelfTest.run(r, server);
        }
    }

    private static LiteralArgumentBuilder<CommandSourceStack> ages() {
        return Commands.literal("ages").then(Commands.literal("simulate")
                .then(simulate("grant", true))
                .then(simulate("revoke", false)));
    }

    /**
     * A word argument is one token without spaces. The suggestions list every Age id, but any
     * typed word is accepted here and checked later in simulate.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> simulate(String verb, boolean grant) {
        return Commands.literal(verb).then(Commands.argument("age", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.suggest(AgeId.all().stream().map(AgeId::id), b))
                .executes(c -> simulate(c, grant)));
    }

    /** Changes only the world's Age state: no stages, ceremony or swap. */
    private static int simulate(CommandContext<CommandSourceStack> c, boolean grant) {
        CommandSourceStack src = c.getSource();
        // The config gate comes first, so without debug.allowSimulate nothing is parsed or changed
        // and the command returns 0.
        if (!ServerConfig.allowSimulate()) {
            src.sendFailure(Component.literal("Debug command: set debug.allowSimulate = true in vellelio-server.toml"));
            return 0;
        }
        String id = StringArgumentType.getString(c, "age");
        AgeId age = AgeId.byId(id).orElse(null);
        if (age == null) {
            src.sendFailure(Component.literal("Unknown Age '" + id + "'"));
            return 0;
        }
        // set reports whether the state moved. Granting an Age that is already unlocked gives "No
        // change" and result 0; a real grant gives "Granted" and 1.
        boolean changed = AgeService.set(src.getServer(), age, grant);
        // The message lists every Age unlocked after the change, not only the one named; sending
        // with true also tells other operators.
        String now = String.join(", ", AgeService.state(src.getServer()).snapshot().unlockedIds());
        src.sendSuccess(() -> Component.literal((changed ? (grant ? "Granted " : "Revoked ") : "No change: ")
                + id + "; the world's Ages are now " + now), true);
        return changed ? 1 : 0;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> selftest() {
        return Commands.literal("selftest")
                .executes(c -> selftest(c, null))
                .then(Commands.argument("suite", StringArgumentType.word()).executes(
                        c -> selftest(c, StringArgumentType.getString(c, "suite"))));
    }

    /** Runs the suites (or the one named) and prints each test's result. */
    private static int selftest(CommandContext<CommandSourceStack> c, String only) {
        CommandSourceStack src = c.getSource();
        SelfTest.Recorder r = new SelfTest.Recorder();
        int suites = 0;
        // Every suite is built even when a name is given, because the name is only known from the
        // built instance.
        for (Function<MinecraftServer, SelfTest.Suite> make : SUITES) {
            SelfTest.Suite suite = make.apply(src.getServer());
            if (only == null || only.equals(suite.name())) {
                suites++;
                // Marks where this suite's results start in the shared recorder, so that only they
                // are printed. If earlier suites left 5 results, the loop reads subList(5, size).
                int from = r.results().size();
                suite.run(r);
                for (SelfTest.Result t : r.results().subList(from, r.results().size())) {
                    // A line reads suite/test: ok or FAILED, with " - " and the text added only
                    // when the text is non-empty.
                    String line = suite.name() + "/" + t.name() + ": " + (t.passed() ? "ok" : "FAILED")
                            + (t.text().isEmpty() ? "" : " - " + t.text());
                    src.sendSuccess(() -> Component.literal(line)
                            .withStyle(t.passed() ? ChatFormatting.GREEN : ChatFormatting.RED), false);
                }
            }
        }
        // A name that matched no suite is reported as an error, rather than as an empty run that
        // would print 0 passed, 0 failed.
        if (only != null && suites == 0) {
            src.sendFailure(Component.literal("No self-test suite '" + only + "'"));
            return 0;
        }
        // Counts failures over every suite that ran. For example, 12 results with 2 failures print
        // "10 passed, 2 failed" in red and return 2, so a result of 0 means every test passed.
        long failed = r.results().stream().filter(t -> !t.passed()).count();
        src.sendSuccess(() -> Component.literal("Self-test: " + (r.results().size() - failed) + " passed, "
                + failed + " failed").withStyle(failed == 0 ? ChatFormatting.GOLD : ChatFormatting.RED), false);
        return (int) failed;
    }
}
