/*
 * Runs the endgame self-test suite: each r.test call registers a named check as a lambda that
 * tests live server state through SelfTest.check and returns a one-line summary when it passes.
 * The checks cover ore-processing recipes read against the metal table, the catalysable block tag,
 * weaponsmith chest loot, Stargate dial costs, the Origin arena altars, boss fight pacing and the
 * shot table, and the regrowth guard. The only stored state is the server from the constructor.
 * The overworld is fetched once per run and shared by the recipe and loot checks; the arena check
 * reads the Origin level instead.
 */
package dev.vellelio.core.command;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.balance.OneIron;
import dev.vellelio.core.balance.OreAudit;
import dev.vellelio.core.boss.BossShots;
import dev.vellelio.core.boss.BossShotsService;
import dev.vellelio.core.boss.FightModel;
import dev.vellelio.core.boss.ShotAge;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.machine.MachineRegistry;
import dev.vellelio.core.machine.OreProcessingRecipe;
import dev.vellelio.core.machine.ProcessorRecipes;
import dev.vellelio.core.origin.OriginArena;
import dev.vellelio.core.origin.OriginLayout;
import dev.vellelio.core.origin.OriginRegistry;
import dev.vellelio.core.origin.OriginService;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * The endgame checks: the metal table read against the live recipes, the catalysable machine tag, loot that offers
 * no vanilla iron, the Stargate cost scale, the arena and its altars, the boss pacing, and the regrowth guard.
 * Failures answer with the offender.
 */
public final class EndgameSuite implements SelfTest.Suite {

    /**
     * Kept for every test, which reaches config-free data such as saved state, recipes and
     * reloadable registries through it.
     */
    private final MinecraftServer server;

    public EndgameSuite(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public String name() {
        return "endgame";
    }

    @Override
    public void run(SelfTest.Recorder r) {
        // Shared by the recipe lookups and the loot rolls below; the arena test uses the Origin
        // level instead.
        ServerLevel level = server.overworld();

        r.test(
                "processor_recipes_cover_the_table",
                () -> {
                    // Before age_9 no ore_processing recipe may be live.
                    boolean open = AgeService.state(server)
                            .snapshot()
                            .isUnlocked(AgeId.byId("age_9").orElseThrow());
                    // Fetched before the age gate so the same list serves as the emptiness check
                    // while locked and as the count in the unlocked summary.
                    List<RecipeHolder<OreProcessingRecipe>> all = ProcessorRecipes.all(level);
                    if (!open) {
                        SelfTest.check(
                                all.isEmpty(),
                                all.size() + " ore_processing recipes live before the Singularity Age");
                        // Locked and empty is a pass, so nothing below is checked before age_9.
                        return "locked until age_9 (0 live)";
                    }
                    // Every grade of every ore the table routes through the ore processor needs a recipe
                    // at the station's factor that yields the metal's dust.
                    java.util.Optional<JsonObject> table = OreAudit.table(server);
                    SelfTest.check(table.isPresent(), "no metal table");
                    JsonObject t = table.get();
                    JsonObject grades = t.getAsJsonObject("grade_mb");
                    // The expected output ratio for the ore processor, compared against the ratio
                    // worked out from each recipe.
                    double factor = t.getAsJsonObject("stations")
                            .getAsJsonObject("ore_processor")
                            .get("factor")
                            .getAsDouble();
                    // The tolerance is relative: a recipe passes while |got - factor| <= tol *
                    // factor. For example, a factor of 6 and a tolerance of 0.05 accept any ratio
                    // from 5.7 to 6.3.
                    double tol = t.get("tolerance").getAsDouble();
                    int pieces = 0;
                    int bad = 0;
                    StringBuilder first = new StringBuilder();
                    // Only metals whose stations array names ore_processor are audited; all others
                    // are skipped without being counted.
                    for (var m : t.getAsJsonObject("metals").entrySet()) {
                        JsonObject d = m.getValue().getAsJsonObject();
                        boolean listed = false;
                        for (JsonElement s : d.getAsJsonArray("stations")) {
                            // The |= keeps the flag true once any entry matches, so a repeated
                            // station name or the order of entries has no effect.
                            listed |= s.getAsString().equals("ore_processor");
                        }
                        if (!listed) {
                            continue;
                        }
                        for (JsonElement pre : d.getAsJsonArray("ores")) {
                            for (var g : grades.entrySet()) {
                                // Each ore pattern is expanded once per grade key by substituting
                                // {g}. Every pattern-and-grade pair counts as one piece, so two
                                // patterns and three grades make six pieces.
                                String piece = pre.getAsString().replace("{g}", g.getKey());
                                Item item = BuiltInRegistries.ITEM.get(net.minecraft.resources
                                        .ResourceLocation.parse(piece));
                                pieces++;
                                java.util.Optional<RecipeHolder<dev.vellelio.core.machine.OreProcessingRecipe>> h =
                                        ProcessorRecipes.forInput(level, new net.minecraft.world.item.ItemStack(item));
                                // The ratio is dust out per hundred of the grade's mb value per
                                // input item. For example, a recipe taking 1 piece to 6 dust with
                                // a grade value of 100 gives 6 * 100 / (1 * 100) = 6.0. With no
                                // recipe the ratio is 0.0, which also appears in the failure text.
                                double got = h.map(x -> x.value().result().getCount() * 100.0
                                                / (x.value().input().count() * g.getValue().getAsDouble()))
                                        .orElse(0.0);
                                // A piece fails when it has no recipe, its ratio is outside the
                                // tolerance, or its result is not the metal's dust item. The
                                // short-circuit || means h.get() is only reached when a recipe
                                // exists.
                                if (h.isEmpty()
                                        || (Math.abs(got - factor) > tol * factor)
                                        || net.minecraft.core.registries.BuiltInRegistries.ITEM
                                                .getKey(h.get().value().result().getItem())
                                                .toString()
                                                .equals(d.get("dust").getAsString()) == false) {
                                    bad++;
                                    // Every failure is counted, but only the first one is written
                                    // into the message, as piece, recipe id (or none) and ratio.
                                    if (first.isEmpty()) {
                                        first.append(piece)
                                                .append(" -> ")
                                                .append(h.map(x -> x.id().toString()).orElse("none"))
                                                .append(" at ")
                                                .append(got);
                                    }
                                }
                            }
                        }
                    }
                    // Passes only when no piece failed. The message reports the failed count
                    // against the total pieces tried.
                    SelfTest.check(
                            bad == 0,
                            bad + " of " + pieces + " ore pieces without a 6x recipe to their dust, first: " + first);
                    return pieces + " ore pieces at " + factor + "x, " + all.size() + " recipes";
                });

        r.test(
                "catalysable_machines",
                () -> {
                    // The tag is looked up against the live registry and must not be empty.
                    java.util.Optional<net.minecraft.core.HolderSet.Named<net.minecraft.world.level.block.Block>> tag =
                            BuiltInRegistries.BLOCK.getTag(MachineRegistry.CATALYSABLE);
                    // Fails both when the tag is absent from the block registry and when it is
                    // bound but holds no blocks.
                    SelfTest.check(tag.isPresent() && tag.get().size() > 0, "vellelio:catalysable is empty");
                    int n = tag.get().size();
                    // Generators and miners must not be in the tag; offenders are named.
                    StringBuilder gen = new StringBuilder();
                    tag.get().forEach(b -> {
                        String id = b.getKey().location().toString();
                        // Flags entries by substring over the full id, namespace included. Any
                        // block whose id contains generator, miner or excavator anywhere, such as
                        // a steam_generator, is reported.
                        if (id.contains("generator") || id.contains("miner") || id.contains("excavator")) {
                            gen.append(id).append(' ');
                        }
                    });
                    // All offenders are collected first, so one message names every flagged block,
                    // separated by spaces.
                    SelfTest.check(gen.isEmpty(), "generators or miners in vellelio:catalysable: " + gen);
                    return n + " machines";
                });

        r.test(
                "loot_gives_no_vanilla_iron",
                () -> {
                    // The redirect map must carry an entry for the vanilla ingot; its target is
                    // the item the chest rolls are expected to produce instead.
                    Map<Item, Item> map = OneIron.redirects();
                    SelfTest.check(
                            map.containsKey(Items.IRON_INGOT),
                            "balance.merchantRedirects has no entry for minecraft:iron_ingot");
                    Item to = map.get(Items.IRON_INGOT);
                    // Two hundred rolls of the real weaponsmith chest: not one vanilla ingot, and the
                    // redirect target turning up.
                    LootTable lt = server.reloadableRegistries()
                            .getLootTable(ResourceKey.create(
                                    Registries.LOOT_TABLE,
                                    ResourceLocation.parse("minecraft:chests/village/village_weaponsmith")));
                    int iron = 0;
                    int wrought = 0;
                    // Rolls the real weaponsmith chest table 200 times with only an origin
                    // parameter in the chest context. Item counts are summed, not stacks, so one
                    // stack of 3 adds 3.
                    for (int i = 0; i < 200; i++) {
                        for (ItemStack s : lt.getRandomItems(new LootParams.Builder(level)
                                .withParameter(LootContextParams.ORIGIN, Vec3.ZERO)
                                .create(LootContextParamSets.CHEST))) {
                            if (s.is(Items.IRON_INGOT)) {
                                iron += s.getCount();
                            }
                            if (s.is(to)) {
                                wrought += s.getCount();
                            }
                        }
                    }
                    // Both halves must hold. A table that dropped iron entirely but never produced
                    // the redirect target fails as well as one that still gives vanilla ingots.
                    SelfTest.check(
                            iron == 0 && wrought > 0,
                            "200 village weaponsmith chests gave " + iron + " vanilla iron ingots and " + wrought + " "
                                    + net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(to));
                    return "200 chests: 0 vanilla iron, " + wrought + " "
                            + net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(to);
                });

        r.test(
                "stargate_dials_cost_reactor_power",
                () -> {
                    // Without the Stargate Journey mod the test returns a summary instead of
                    // failing, so the suite still passes on servers without it.
                    if (!net.neoforged.fml.ModList.get().isLoaded("sgjourney")) {
                        return "Stargate Journey not loaded";
                    }
                    // The array is read by position: index 0 is the system-wide dial, index 1 the
                    // interstellar dial, and index 2 the wormhole cost per tick, as the summary
                    // labels them.
                    long[] c = dev.vellelio.core.compat.sgjourney.SgjGates.costs();
                    // The interstellar dial must cost at least the reactor scale.
                    SelfTest.check(
                            c[1] >= REACTOR_DIAL,
                            "interstellar dial " + c[1] + " FE, below the reactor scale "
                                    + REACTOR_DIAL);
                    return "system-wide " + c[0] + " FE, interstellar " + c[1] + " FE, wormhole " + c[2] + " FE/t";
                });

        r.test(
                "origin_arena_and_altars",
                () -> {
                    // The Origin level must be loaded before its blocks can be read below.
                    ServerLevel o = OriginService.level(server);
                    SelfTest.check(o != null, "The Origin is not loaded");
                    OriginLayout layout = OriginArena.layout();
                    int altars = OriginArena.altars().size();
                    // A layout that has altars must list exactly 4 altar positions, and one
                    // without altars must list none.
                    SelfTest.check(
                            altars == (layout.hasAltars() ? 4 : 0),
                            layout + " arena with " + altars + " altar positions");
                    // Each altar position must hold an arena altar block.
                    int standing = 0;
                    for (BlockPos a : OriginArena.altars()) {
                        // Loads the chunk holding the altar, so the block state read next is the
                        // stored block even when no player is near.
                        o.getChunk(a);
                        if (o.getBlockState(a).is(OriginRegistry.ARENA_ALTAR.get())) {
                            standing++;
                        }
                    }
                    // Every listed position must hold the arena altar block. The count of standing
                    // altars goes into both the message and the summary.
                    SelfTest.check(standing == altars, standing + " of " + altars + " altars stand");
                    return layout.name().toLowerCase(java.util.Locale.ROOT) + " arena, radius "
                            + OriginArena.radius() + ", " + standing + " altars";
                });

        r.test(
                "fight_model_with_altars",
                () -> {
                    // The altars may lengthen the fight by at most a quarter; it must end before enrage
                    // and land near the wanted minutes for each party size.
                    FightModel.Settings s = new FightModel.Settings(
                            ServerConfig.bossEffectiveHealth(),
                            ServerConfig.bossPerPlayer(),
                            ServerConfig.bossVeilFactor(),
                            ServerConfig.bossHitCap());
                    // The same value d is passed to both fight-length calculations, so the
                    // with-altars and without-altars times differ only by the altars.
                    double d = FightModel.chaoticSword(2);
                    StringBuilder out = new StringBuilder();
                    // Target minutes paired by index with the party sizes 1, 2 and 4 in the loop
                    // below: 8, 6 and 5 minutes.
                    var want = new int[] {8, 6, 5};
                    int i = 0;
                    for (int n : new int[] {1, 2, 4}) {
                        double before = s.fightSecondsWithoutAltars(n, d);
                        double after = s.fightSeconds(n, d);
                        // Checks the relative lengthening. For example, 400 s without altars and
                        // 480 s with them gives 0.2, which passes; the 1e-9 slack lets an exact 25
                        // % pass despite rounding.
                        SelfTest.check(
                                (after / before) - 1.0 <= 0.25 + 1e-9,
                                n + " players: the altars add "
                                        + Math.round((after / before - 1) * 100)
                                        + " %");
                        // The enrage limit is configured in minutes and is converted to seconds to
                        // compare with the fight time.
                        SelfTest.check(
                                after < ServerConfig.bossEnrageMinutes() * 60,
                                n + " players: " + Math.round(after) + " s reach boss.enrageMinutes");
                        // The fight must land within one minute of its target. want[i++] moves the
                        // index inside the condition, so the message reads want[i - 1] to name the
                        // same entry.
                        SelfTest.check(
                                Math.abs(after / 60.0 - want[i++]) <= 1.0,
                                n + " players: " + Math.round(after / 60.0) + " min, wanted about " + want[i - 1]);
                        // Locale.ROOT keeps the decimal point as a dot in the summary whatever the
                        // server locale.
                        out.append(n)
                                .append(": ")
                                .append(String.format(java.util.Locale.ROOT, "%.1f", after / 60))
                                .append(" min ");
                    }
                    return out.toString().trim();
                });

        r.test(
                "boss_shots_table",
                () -> {
                    // The table file must be present before it is loaded and checked below.
                    SelfTest.check(
                            BossShotsService.tablePresent(server), "data/vellelio/balance/boss_shots.json missing");
                    BossShots t = BossShotsService.table(server);
                    // The ring interval must strictly shorten from phase 1 to 2 to 3, as in
                    // 40/30/20 ticks; equal intervals in two phases fail.
                    SelfTest.check(
                            t.intervalTicks(1) > t.intervalTicks(2) && t.intervalTicks(2) > t.intervalTicks(3),
                            "the ring does not quicken by phase");
                    // Every ShotAge value needs a row with positive speed and damage; a zero in
                    // either is reported under that age's key.
                    for (ShotAge a : ShotAge.values()) {
                        SelfTest.check(t.shot(a).speed() > 0 && t.shot(a).damage() > 0, a.key + " row empty");
                    }
                    // The singularity shot must start exactly at phase 3, neither earlier nor
                    // later.
                    SelfTest.check(
                            t.shot(ShotAge.SINGULARITY).phaseFrom() == 3, "the black hole fires before phase 3");
                    // A player who never dodges should last about 25 s in phase 3.
                    double die =
                            dev.vellelio.core.boss.FightModel.secondsToDie(t, 3, true);
                    SelfTest.check(
                            die >= 15 && die <= 35,
                            "a player who never dodges lasts " + Math.round(die) + " s in phase 3 (wanted about 25)");
                    // The phase 1 and 2 times are computed only for the summary and are not
                    // checked.
                    return "10 segments, " + t.intervalTicks(1) + "/" + t.intervalTicks(2) + "/" + t.intervalTicks(3)
                            + " ticks, no dodge: " + Math.round(dev.vellelio.core.boss.FightModel.secondsToDie(t, 1, true))
                            + "/" + Math.round(dev.vellelio.core.boss.FightModel.secondsToDie(t, 2, true)) + "/"
                            + Math.round(die) + " s";
                });

        r.test("regrowth_guard_on", () -> {
            // Fails when the config option is off; the counters are only reported, never checked.
            SelfTest.check(ServerConfig.regrowthLoadedChunksOnly(), "perf.regrowthLoadedChunksOnly is off");
            // Index 0 counts positions looked at and index 1 counts positions skipped, as the
            // summary labels them.
            long[] n = dev.vellelio.core.perf.RegrowthGuard.counts();
            return "on; " + n[0] + " looked, " + n[1] + " skipped since start";
        });
    }

    /** The smallest interstellar dial cost, in FE, at the reactor's scale. */
    public static final long REACTOR_DIAL = 1_000_000_000L;
}
