/*
 * Builds the Brigadier subtree for stage commands on top of the ProgressiveStages API. A grant or
 * revoke goes through change, which sends an Age stage in the default namespace to grantAge or
 * revokeAge, whose StageRules lists pull in earlier or later Ages, and any other stage to
 * grantStage or revokeStage. The static BYPASS confirmation store is shared by every source and
 * player; keys built in grantStage keep them apart. held and heldAges re-read the player's stages
 * from ProgressiveStages on each call, so nothing is cached between commands.
 */
package dev.vellelio.core.command;

import com.enviouse.progressivestages.common.api.ProgressiveStagesAPI;
import com.enviouse.progressivestages.common.api.StageCause;
import com.enviouse.progressivestages.common.api.StageId;
import com.enviouse.progressivestages.common.config.StageConfig;
import com.enviouse.progressivestages.common.config.StageDefinition;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.shrine.ShrineService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code /vellelio stage} grants, revokes, lists and clears stages through ProgressiveStages.
 * The one extra is the Age rule: Age stages grant and revoke the way the shrine does, earlier
 * Ages included.
 */
public final class StageCommands {

    /** The bypass window when linear progression is off: the same command twice within it. */
    static final long BYPASS_WINDOW_MS = 10_000L;

    /**
     * One store for the whole server: an ask records a key and a time, and a matching confirm
     * inside the window lets the second identical grant bypass dependencies.
     */
    private static final ServerControl.Confirmations BYPASS = new ServerControl.Confirmations(BYPASS_WINDOW_MS);

    /** What {@code /vellelio stage} prints. */
    static final List<String> HELP = List.of(
            "/vellelio stage grant <targets> <stage>: as /stage grant; with missing dependencies run it again within 10 s to grant anyway",
            "/vellelio stage revoke <targets> <stage>: as /stage revoke",
            "/vellelio stage list [<target>]: every stage, the held ones ticked",
            "/vellelio stage clear <targets>: revokes every stage (dawn and mob_0 included, as /stage bulk revoke)",
            "Age stages (dawn, age_0..age_9) take the shrine's way: a grant hands out every earlier Age the player lacks first, a revoke takes every later Age too; the world's Age, the short ceremony and the Age swap follow. /vellelio ages simulate only changes the world's Age state (tests, debug.allowSimulate).");

    /**
     * Only static members; no instances.
     */
    private StageCommands() {
    }

    /** The {@code stage} branch. */
    public static LiteralArgumentBuilder<CommandSourceStack> stage() {
        // Each subcommand returns how many players or stages it changed, or the help line count,
        // as the Brigadier result.
        return Commands.literal("stage")
                .executes(StageCommands::help)
                .then(Commands.literal("grant").then(Commands.argument("targets", EntityArgument.players())
                        .then(stageArg().executes(c -> change(c, true)))))
                .then(Commands.literal("revoke").then(Commands.argument("targets", EntityArgument.players())
                        .then(stageArg().executes(c -> change(c, false)))))
                .then(Commands.literal("list")
                        .executes(c -> list(c.getSource(), c.getSource().getPlayerOrException()))
                        .then(Commands.argument("target", EntityArgument.player())
                                .executes(c -> list(c.getSource(), EntityArgument.getPlayer(c, "target")))))
                .then(Commands.literal("clear")
                        .then(Commands.argument("targets", EntityArgument.players()).executes(StageCommands::clear)));
    }

    /**
     * Suggestions call stageIds on each request, so they follow the current ProgressiveStages
     * list.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> stageArg() {
        return Commands.argument("stage", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.suggest(stageIds(), b));
    }

    /**
     * Every stage id ProgressiveStages knows, put in {@link StageRules#listOrder} order; empty when
     * the list cannot be read.
     */
    static List<String> stageIds() {
        // LinkageError is caught alongside runtime failures, so a missing or mismatched
        // ProgressiveStages API logs an error and gives an empty list instead of breaking
        // suggestions or list.
        try {
            List<String> ids = ProgressiveStagesAPI.getAllStageIds().stream().map(StageId::getPath).toList();
            return StageRules.listOrder(ids);
        } catch (RuntimeException | LinkageError e) {
            VellelioCore.LOGGER.error("Cannot read the ProgressiveStages stage list", e);
            return List.of();
        }
    }

    private static int help(CommandContext<CommandSourceStack> c) {
        for (String l : HELP) c.getSource().sendSuccess(() -> Component.literal(l), false);
        // Returns the number of help lines sent.
        return HELP.size();
    }

    private static int change(CommandContext<CommandSourceStack> c, boolean grant) throws CommandSyntaxException {
        CommandSourceStack src = c.getSource();
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(c, "targets");
        String raw = StringArgumentType.getString(c, "stage");
        // tryParse yields null for text that is not a valid id; both that and an unknown stage end
        // the command with 0 before any player is touched.
        StageId id = StageId.tryParse(raw);
        if (id == null || !ProgressiveStagesAPI.stageExists(id)) {
            src.sendFailure(Component.literal("Unknown stage '" + raw + "'"));
            return 0;
        }
        // Only ids in the default namespace whose path matches an AgeId take the Age route; for
        // example age_3 goes through grantAge, while the same path in another namespace goes
        // through grantStage.
        Optional<AgeId> age = id.isDefaultNamespace() ? AgeId.byId(id.getPath()) : Optional.empty();
        int n = 0;
        for (ServerPlayer p : targets) {
            // Each helper returns 0 or 1, so the result is the number of targets that were
            // changed.
            n += age.isPresent() ? (grant ? grantAge(src, p, age.get()) : revokeAge(src, p, age.get()))
                    : (grant ? grantStage(src, p, id) : revokeStage(src, p, id));
        }
        return n;
    }

    /**
     * Grants one stage. With dependencies missing and linear progression off, the first call only
     * asks; the same command from the same source for the same player and stage within the window
     * grants it anyway, without the dependencies.
     */
    private static int grantStage(CommandSourceStack src, ServerPlayer p, StageId id) {
        String who = p.getGameProfile().getName();
        if (ProgressiveStagesAPI.hasStage(p, id)) {
            src.sendFailure(Component.literal(who + " already has stage " + id.getPath()));
            return 0;
        }
        List<StageId> missing = ProgressiveStagesAPI.getMissingDependencies(p, id);
        // With linear progression on, missing dependencies skip the bypass prompt and fall through
        // to ProgressiveStagesAPI.grantStage, which may then refuse.
        if (!missing.isEmpty() && !StageConfig.isLinearProgression()) {
            String deps = String.join(", ", missing.stream().map(StageId::getPath).toList());
            // The key ties source name, player UUID and stage together; changing any one of them
            // starts a new ask instead of confirming.
            String key = src.getTextName() + "|" + p.getUUID() + "|" + id;
            long now = Util.getMillis();
            // confirm is tried before ask: a pending ask from within the window grants now,
            // otherwise ask records this attempt and the command fails with the prompt.
            if (BYPASS.confirm(key, now)) {
                ProgressiveStagesAPI.grantStageBypass(p, id, StageCause.COMMAND);
                src.sendSuccess(() -> Component.literal("Granted stage " + id.getPath() + " to " + who
                        + " without its dependencies (" + deps + ")").withStyle(ChatFormatting.YELLOW), true);
                return 1;
            }
            BYPASS.ask(key, now);
            src.sendFailure(Component.literal("Cannot grant " + id.getPath() + " to " + who + ": missing " + deps
                    + ". Run the same command again within 10 seconds to grant it anyway."));
            return 0;
        }
        // A false return still counts as success when the player ends up holding the stage; only
        // false with the stage absent is a refusal.
        if (!ProgressiveStagesAPI.grantStage(p, id, StageCause.COMMAND) && !ProgressiveStagesAPI.hasStage(p, id)) {
            src.sendFailure(Component.literal("ProgressiveStages refused " + id.getPath() + " for " + who));
            return 0;
        }
        src.sendSuccess(() -> Component.literal("Granted stage " + id.getPath() + " to " + who), true);
        return 1;
    }

    /**
     * Revokes one stage the player holds; stages that depend on it stay.
     */
    private static int revokeStage(CommandSourceStack src, ServerPlayer p, StageId id) {
        String who = p.getGameProfile().getName();
        if (!ProgressiveStagesAPI.hasStage(p, id)) {
            src.sendFailure(Component.literal(who + " does not have stage " + id.getPath()));
            return 0;
        }
        ProgressiveStagesAPI.revokeStage(p, id, StageCause.COMMAND);
        src.sendSuccess(() -> Component.literal("Revoked stage " + id.getPath() + " from " + who), true);
        return 1;
    }

    /**
     * An Age grant the way the shrine does it: every missing earlier Age included, each one through
     * {@link ShrineService#grantTo}. The chain stops where a grant is refused, naming what was
     * granted before.
     */
    private static int grantAge(CommandSourceStack src, ServerPlayer p, AgeId age) {
        String who = p.getGameProfile().getName();
        // Copied into a mutable list because stages ProgressiveStages does not define are removed
        // next; if nothing remains, the player is treated as already holding the Age.
        List<AgeId> todo = new ArrayList<>(StageRules.agesToGrant(heldAges(p), age));
        todo.removeIf(a -> !ProgressiveStagesAPI.stageExists(a.id()));
        if (todo.isEmpty()) {
            src.sendFailure(Component.literal(who + " already has " + age.id()));
            return 0;
        }
        List<String> done = new ArrayList<>();
        for (AgeId a : todo) {
            // Ages granted before a refusal stay granted; the failure message lists them so the
            // partial state is visible.
            if (!ShrineService.grantTo(p, a, StageCause.COMMAND)) {
                src.sendFailure(Component.literal("ProgressiveStages refused " + a.id() + " for " + who
                        + (done.isEmpty() ? "" : "; granted before: " + String.join(", ", done))));
                return 0;
            }
            done.add(a.id());
        }
        // Names all but the last granted Age; for done age_0, age_1, age_2 this gives " (with
        // age_0, age_1)".
        String with = done.size() > 1 ? " (with " + String.join(", ", done.subList(0, done.size() - 1)) + ")" : "";
        src.sendSuccess(() -> Component.literal("Granted " + age.id() + " to " + who + with), true);
        return 1;
    }

    /**
     * An Age revoke: the target and every later Age the player holds are taken together.
     */
    private static int revokeAge(CommandSourceStack src, ServerPlayer p, AgeId age) {
        String who = p.getGameProfile().getName();
        // An empty list means the player holds neither the target nor anything the rule takes with
        // it.
        List<AgeId> todo = StageRules.agesToRevoke(heldAges(p), age);
        if (todo.isEmpty()) {
            src.sendFailure(Component.literal(who + " does not have " + age.id()));
            return 0;
        }
        // Each revoke's result is not checked; success is reported for the whole list.
        for (AgeId a : todo) ProgressiveStagesAPI.revokeStage(p, StageId.of(a.id()), StageCause.COMMAND);
        // Enum identity drops the target itself, leaving only the later Ages for the message.
        List<String> later = todo.stream().filter(a -> a != age).map(AgeId::id).toList();
        String with = later.isEmpty() ? "" : " (with " + String.join(", ", later) + ")";
        src.sendSuccess(() -> Component.literal("Revoked " + age.id() + " from " + who + with), true);
        return 1;
    }

    /**
     * Revokes every held stage by id, repeating the pass (at most three) while anything is left,
     * then reports what is still held.
     */
    private static int clear(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        CommandSourceStack src = c.getSource();
        int total = 0;
        for (ServerPlayer p : EntityArgument.getPlayers(c, "targets")) {
            Set<String> removed = new LinkedHashSet<>();
            // Up to three passes, each re-reading the held stages, so stages still present after a
            // pass are revoked again; the loop ends early once nothing is held.
            for (int pass = 0; pass < 3; pass++) {
                List<String> held = StageRules.clearOrder(held(p));
                if (held.isEmpty()) break;
                for (String s : held) {
                    ProgressiveStagesAPI.revokeStage(p, StageId.of(s), StageCause.COMMAND);
                    // removed is a set, so a stage revoked in several passes counts once; n counts
                    // stages a revoke was issued for, not ones confirmed gone.
                    removed.add(s);
                }
            }
            // A final read decides between success and a failure naming what survived all passes.
            Set<String> left = held(p);
            String who = p.getGameProfile().getName();
            int n = removed.size();
            if (left.isEmpty()) {
                src.sendSuccess(() -> Component.literal("Cleared " + n + " stage(s) of " + who), true);
            } else {
                src.sendFailure(Component.literal("Cleared " + n + " stage(s) of " + who
                        + "; still held: " + String.join(", ", left)));
            }
            total += n;
        }
        return total;
    }

    private static int list(CommandSourceStack src, ServerPlayer p) {
        Set<String> held = held(p);
        // The union: held stages missing from ProgressiveStages' own list show up too.
        Set<String> all = new LinkedHashSet<>(stageIds());
        all.addAll(held);
        List<String> ordered = StageRules.listOrder(all);
        // Walks AgeId.all() from its end and takes the first Age the player holds, or none.
        String top = AgeId.all().reversed().stream().filter(a -> held.contains(a.id())).findFirst()
                .map(AgeId::id).orElse("none");
        src.sendSuccess(() -> Component.literal(p.getGameProfile().getName() + ": " + held.size() + " of "
                + ordered.size() + " stages, Age " + top).withStyle(ChatFormatting.GOLD), false);
        for (String s : ordered) {
            boolean has = held.contains(s);
            // The display name is appended only when it is non-blank and differs from the id, so
            // entries never repeat their own id.
            String name = ProgressiveStagesAPI.getDefinition(s)
                    .map(StageDefinition::getDisplayName)
                    .filter(d -> !d.isBlank() && !d.equals(s))
                    .map(d -> " (" + d + ")").orElse("");
            // A check mark in green for held stages and a cross in dark gray for missing ones,
            // followed by the id and optional display name.
            Component line = Component.literal(has ? "  \u2714 " : "  \u2718 ")
                    .withStyle(has ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY)
                    .append(Component.literal(s + name).withStyle(has ? ChatFormatting.WHITE : ChatFormatting.GRAY));
            src.sendSuccess(() -> line, false);
        }
        // Returns the held count, not the number of lines sent.
        return held.size();
    }

    /**
     * Keeps only id paths, so stages with the same path in different namespaces collapse into one
     * entry; order is the order ProgressiveStages returns.
     */
    private static Set<String> held(ServerPlayer p) {
        Set<String> out = new LinkedHashSet<>();
        for (StageId s : ProgressiveStagesAPI.getStages(p)) out.add(s.getPath());
        return out;
    }

    /** The Ages the player holds. */
    public static Set<AgeId> heldAges(ServerPlayer p) {
        // Only default-namespace stages whose path names an AgeId are kept; the EnumSet iterates
        // in the enum's declaration order.
        Set<AgeId> out = EnumSet.noneOf(AgeId.class);
        for (StageId s : ProgressiveStagesAPI.getStages(p)) {
            if (s.isDefaultNamespace()) AgeId.byId(s.getPath()).ifPresent(out::add);
        }
        return out;
    }
}
