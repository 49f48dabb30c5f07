/*
 * Declares every per-world server option of the mod in one ModConfigSpec. The spec is built in a
 * static initialiser that opens one TOML section per area with push and closes it with pop, so a
 * key's path is its section plus its name, such as debug.allowSimulate. Each option is exposed
 * twice: as a public spec value and through a typed static accessor. Every accessor reads through
 * get, which returns the declared default until the spec is loaded, so callers may ask at any
 * time. Age-valued options are stored as id strings, checked by validators, and turned into AgeId
 * values by the accessors with a fallback or an empty Optional.
 */
package dev.vellelio.core.config;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.balance.FeCaps;
import dev.vellelio.core.balance.OneIron;
import dev.vellelio.core.boss.FightModel;
import dev.vellelio.core.hardship.CaveDwellerGate;
import dev.vellelio.core.hardship.GridLock;
import dev.vellelio.core.hardship.InventoryRows;
import dev.vellelio.core.hardship.ToolRule;
import dev.vellelio.core.immersion.InventoryButtons;
import dev.vellelio.core.immersion.InventoryTab;
import dev.vellelio.core.immersion.MapGate;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Server options, per world ({@code serverconfig/vellelio-server.toml}). */
public final class ServerConfig {

    /**
     * Built once, as the last step of the static block, after every option below has been defined;
     * loaded reports whether it is in use.
     */
    public static final ModConfigSpec SPEC;

    /**
     * The booleans of the debug, server, perf, sync and gate sections, in that order.
     */
    public static final ModConfigSpec.BooleanValue ALLOW_SIMULATE;
    public static final ModConfigSpec.BooleanValue CONFIRM_STOP;
    public static final ModConfigSpec.BooleanValue REGROWTH_LOADED_CHUNKS_ONLY;
    public static final ModConfigSpec.BooleanValue LIMIT_TFC_REGISTRY_API_SCAN;
    public static final ModConfigSpec.BooleanValue SYNC_COALESCE;
    public static final ModConfigSpec.BooleanValue LOOT_FILTER;
    public static final ModConfigSpec.BooleanValue PROSPECTING_ENABLED;

    /**
     * Age ids stored as strings; the hardship accessors turn them into Optionals through each
     * rule's until().
     */
    public static final ModConfigSpec.ConfigValue<String> GRID_LOCK_UNTIL;
    public static final ModConfigSpec.ConfigValue<String> TOOL_RULE_UNTIL;
    public static final ModConfigSpec.ConfigValue<String> CAVE_DWELLER_UNTIL;
    /**
     * Entries of the form <age id>=<rows>, read by inventoryRows.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> INVENTORY_ROWS;

    public static final ModConfigSpec.ConfigValue<String> EMI_FROM_AGE;
    public static final ModConfigSpec.ConfigValue<String> JADE_FROM_AGE;
    public static final ModConfigSpec.ConfigValue<String> INVENTORY_BUTTONS_FROM_AGE;
    public static final ModConfigSpec.ConfigValue<String> MAP_FROM_AGE;
    /**
     * One option per InventoryTab, filled in by the static block; tabFromAge looks each tab up
     * here.
     */
    public static final Map<InventoryTab, ModConfigSpec.ConfigValue<String>> TAB_FROM_AGE = new EnumMap<>(InventoryTab.class);
    public static final ModConfigSpec.BooleanValue WELCOME;

    public static final ModConfigSpec.ConfigValue<List<? extends String>> BALANCE_FE_CAP;
    /**
     * Entries of the form <item id>=<item id>.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MERCHANT_REDIRECTS;
    public static final ModConfigSpec.BooleanValue ALTERNATOR_FUEL_ONLY;
    public static final ModConfigSpec.IntValue AE2_CELL_TYPES;

    public static final ModConfigSpec.DoubleValue BOSS_EFFECTIVE_HEALTH;
    public static final ModConfigSpec.DoubleValue BOSS_PER_PLAYER;
    public static final ModConfigSpec.DoubleValue BOSS_VEIL_FACTOR;
    public static final ModConfigSpec.DoubleValue BOSS_HIT_CAP;
    public static final ModConfigSpec.IntValue BOSS_ENRAGE_MINUTES;
    public static final ModConfigSpec.IntValue BOSS_STARFALL_ENRAGE_MINUTES;
    public static final ModConfigSpec.IntValue BOSS_WIPE_SECONDS;

    public static final ModConfigSpec.IntValue SHRINE_PRAY_RADIUS;
    public static final ModConfigSpec.IntValue WAYSHRINE_RADIUS;
    public static final ModConfigSpec.IntValue WAYSHRINE_PRAYER_SECONDS;
    public static final ModConfigSpec.IntValue WAYSHRINE_POINTER_RADIUS_CHUNKS;
    public static final ModConfigSpec.BooleanValue WAYSHRINE_TUTORIAL;
    public static final ModConfigSpec.IntValue ANCHOR_RADIUS;
    public static final ModConfigSpec.IntValue ARK_GROWTH_TICKS;

    public static final ModConfigSpec.BooleanValue STARFALL_ENABLED;
    public static final ModConfigSpec.BooleanValue STARFALL_OLD_CRATERS;
    public static final ModConfigSpec.IntValue STARFALL_OLD_CRATER_REGION;
    public static final ModConfigSpec.IntValue STARFALL_CARVE_BLOCKS_PER_TICK;
    public static final ModConfigSpec.IntValue STARFALL_MAX_PENDING;
    public static final ModConfigSpec.IntValue STARFALL_COOL_TICKS;
    public static final ModConfigSpec.IntValue STARFALL_SHRINE_CLEARANCE;
    public static final ModConfigSpec.IntValue STARFALL_CLAIM_MARGIN_CHUNKS;
    public static final ModConfigSpec.IntValue STARFALL_SPAWN_CLEARANCE;
    public static final ModConfigSpec.IntValue STARFALL_INHABITED_TICKS;
    public static final ModConfigSpec.ConfigValue<String> STARFALL_AUTOMATION_AGE;
    public static final ModConfigSpec.BooleanValue SKY_HARVEST_ENABLED;

    public static final ModConfigSpec.BooleanValue ISLES_FALLBACK;
    public static final ModConfigSpec.IntValue ISLES_FALLBACK_RADIUS;
    public static final ModConfigSpec.IntValue ISLES_LODE_YIELD;

    public static final ModConfigSpec.BooleanValue CROWN_ENABLED;
    public static final ModConfigSpec.BooleanValue CROWN_REQUIRE_OPEN_SKY;
    public static final ModConfigSpec.DoubleValue CROWN_NIGHT_TIME_FACTOR;
    public static final ModConfigSpec.IntValue CROWN_VALIDATE_TICKS;
    public static final ModConfigSpec.IntValue CROWN_SWING_TICKS;

    public static final ModConfigSpec.BooleanValue LAUNCH_ENABLED;
    public static final ModConfigSpec.BooleanValue LAUNCH_AUTO_RELAUNCH;
    public static final ModConfigSpec.IntValue LAUNCH_COUNTDOWN_TICKS;
    public static final ModConfigSpec.IntValue LAUNCH_FX_RANGE;

    public static final ModConfigSpec.LongValue PROCESSOR_FE_PER_TICK;
    public static final ModConfigSpec.DoubleValue PROCESSOR_LUBRICANT_SPEED;
    public static final ModConfigSpec.IntValue CATALYST_MIN_RPM;
    public static final ModConfigSpec.IntValue CATALYST_SOURCE_PER_SECOND;
    public static final ModConfigSpec.IntValue CATALYST_SOURCE_RANGE;
    public static final ModConfigSpec.DoubleValue CATALYST_EXTRA_TICKS;
    public static final ModConfigSpec.LongValue CATALYST_FLAT_FE;
    public static final ModConfigSpec.DoubleValue CATALYST_FE_SURCHARGE;
    public static final ModConfigSpec.BooleanValue MINER_IE_EXCAVATOR;

    public static final ModConfigSpec.BooleanValue TFC_DISABLE_THIRST;
    public static final ModConfigSpec.BooleanValue TFC_NO_NUTRITION_MALUS;

    private ServerConfig() {
    }

    static {
        // Each push opens a section named by its key, and the matching pop closes it; a missing
        // pop would nest every later option under the section still open.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Debugging and tests").push("debug");
        // Off by default, so a new world refuses the simulate commands until an operator turns
        // this on.
        ALLOW_SIMULATE = b.comment("Allow the commands that simulate progress (ages simulate, light, feed, charge, finish, grant ...).")
                .define("allowSimulate", false);
        b.pop();

        b.comment("Server control").push("server");
        CONFIRM_STOP = b.comment("/stop asks for /stop confirm within 30 seconds.").define("confirmStop", true);
        b.pop();

        b.comment("Performance").push("perf");
        REGROWTH_LOADED_CHUNKS_ONLY = b.comment("Regrowth (grass, vines, leaves) never spreads into chunks that are not loaded.")
                .define("regrowthLoadedChunksOnly", true);
        LIMIT_TFC_REGISTRY_API_SCAN = b.comment("TFCRegistryAPI scans only the mod jars that use it for its enums (read at start).")
                .define("limitTfcRegistryApiScan", true);
        b.pop();

        b.comment("ProgressiveStages sync").push("sync");
        SYNC_COALESCE = b.comment("Send a player's stage sync once per tick, however many stages changed.").define("coalesce", true);
        b.pop();

        b.comment("The Age gate").push("gate");
        LOOT_FILTER = b.comment("Loot of a locked Age, and disabled items, are taken out of every loot roll.").define("lootFilter", true);
        PROSPECTING_ENABLED = b.comment("Prospectors find only the ores of unlocked Ages.").define("prospectingEnabled", true);
        b.pop();

        b.comment("Hardship of the early Ages. An Age id, or never.").push("hardship");
        // The default is the rule's own DEFAULT_UNTIL id, and the rule's isValid decides what the
        // file may hold. The set of allowed values, including never, therefore lives with each
        // rule.
        GRID_LOCK_UNTIL = b.comment("The player's 2x2 crafting grid is locked until this Age.")
                .define("gridLockUntilAge", GridLock.DEFAULT_UNTIL.id(), GridLock::isValid);
        TOOL_RULE_UNTIL = b.comment("Until this Age only #vellelio:dawn_breakable blocks break by hand.")
                .define("toolRuleUntilAge", ToolRule.DEFAULT_UNTIL.id(), ToolRule::isValid);
        CAVE_DWELLER_UNTIL = b.comment("The Cave Dweller hunts until this Age; from it on it is refused.")
                .define("caveDwellerUntilAge", CaveDwellerGate.DEFAULT_UNTIL.id(), CaveDwellerGate::isValid);
        // The default holds one entry per Age, built by defaultRows. Every entry must pass
        // validRows, so a row count outside 0 to 3 or an unknown Age is rejected.
        INVENTORY_ROWS = b.comment("Open main-inventory rows per Age, as age=rows (0..3); an Age not listed has every row open.")
                .defineListAllowEmpty("inventoryRows", defaultRows(), () -> "", ServerConfig::validRows);
        b.pop();

        b.comment("What the client shows, by Age").push("ui");
        // These four keys accept only strings that AgeId.byId resolves.
        EMI_FROM_AGE = b.comment("First Age with the recipe viewer.").define("emiFromAge", AgeId.AGE_0.id(), ServerConfig::isAgeId);
        JADE_FROM_AGE = b.comment("First Age with block information.").define("jadeFromAge", AgeId.AGE_1.id(), ServerConfig::isAgeId);
        INVENTORY_BUTTONS_FROM_AGE = b.comment("First Age with the inventory's mod buttons.")
                .define("inventoryButtonsFromAge", InventoryButtons.DEFAULT_FROM.id(), ServerConfig::isAgeId);
        MAP_FROM_AGE = b.comment("First Age with the map.").define("mapFromAge", MapGate.DEFAULT_FROM.id(), ServerConfig::isAgeId);
        // Each tab supplies its own key, default and validator; these keys get no comment of their
        // own in the file.
        for (InventoryTab tab : InventoryTab.values()) {
            TAB_FROM_AGE.put(tab, b.define(tab.configKey(), tab.defaultValue(), InventoryTab::isValid));
        }
        WELCOME = b.comment("Show the welcome screen once to every new player.").define("welcome", true);
        b.pop();

        b.comment("Balance").push("balance");
        // Empty by default, meaning no block type is capped; each entry is checked by
        // FeCaps.validEntry.
        BALANCE_FE_CAP = b.comment("Per-tick FE caps of block types, as <block id>=<FE per tick>.")
                .defineListAllowEmpty("feCap", List.of(), () -> "", FeCaps::validEntry);
        MERCHANT_REDIRECTS = b.comment("Items that merchants ask for or give, replaced, as <item id>=<item id>.")
                .defineListAllowEmpty("merchantRedirects", List.of(), () -> "", OneIron::validEntry);
        ALTERNATOR_FUEL_ONLY = b.comment("The alternator makes power only while fuelled.").define("alternatorFuelOnly", true);
        // Defaults to 63 types, within an allowed range of 1 to 1024.
        AE2_CELL_TYPES = b.comment("Item types a basic storage cell holds.").defineInRange("ae2CellTypes", 63, 1, 1024);
        b.pop();

        b.comment("The Primordial").push("boss");
        // The fight numbers default to FightModel's constants, so a fresh file matches the code's
        // model.
        BOSS_EFFECTIVE_HEALTH = b.defineInRange("effectiveHealth", FightModel.EFFECTIVE_HEALTH, 1.0, 1.0e7);
        BOSS_PER_PLAYER = b.comment("Share of the pool added per further player.").defineInRange("perPlayer", FightModel.PER_PLAYER_FACTOR, 0.0, 4.0);
        BOSS_VEIL_FACTOR = b.comment("Damage taken while the veil is closed.").defineInRange("veilFactor", FightModel.VEIL_FACTOR, 0.0, 1.0);
        // Zero switches the cap off rather than blocking every hit.
        BOSS_HIT_CAP = b.comment("Most one hit takes from the pool; 0 = no cap.").defineInRange("hitCap", FightModel.HIT_CAP, 0.0, 1.0e6);
        // Whole minutes from 1 to 600; the starfall variant on the next line has its own default
        // of 14.
        BOSS_ENRAGE_MINUTES = b.defineInRange("enrageMinutes", 12, 1, 600);
        BOSS_STARFALL_ENRAGE_MINUTES = b.defineInRange("starfallEnrageMinutes", 14, 1, 600);
        BOSS_WIPE_SECONDS = b.comment("Seconds without a living player in the arena before the fight resets.")
                .defineInRange("wipeSeconds", 30, 1, 3600);
        b.pop();

        b.comment("The Shrine, Wayshrines, Sky Anchors and the Ark").push("shrine");
        SHRINE_PRAY_RADIUS = b.comment("Blocks from a Wayshrine core within which players pray with the first.")
                .defineInRange("prayRadius", 6, 1, 32);
        WAYSHRINE_RADIUS = b.defineInRange("wayshrineRadius", 8, 1, 64);
        WAYSHRINE_PRAYER_SECONDS = b.defineInRange("wayshrinePrayerSeconds", 30, 1, 3600);
        // Measured in chunks, not blocks: the default of 100 covers 1600 blocks.
        WAYSHRINE_POINTER_RADIUS_CHUNKS = b.defineInRange("wayshrinePointerRadiusChunks", 100, 1, 1000);
        WAYSHRINE_TUTORIAL = b.comment("Place the tutorial Wayshrine near spawn.").define("wayshrineTutorial", true);
        ANCHOR_RADIUS = b.comment("Blocks a Sky Anchor's blessings reach.").defineInRange("anchorRadius", 64, 1, 512);
        // The default of 200 ticks is 10 seconds at 20 ticks per second; the maximum of 72000 is
        // one hour.
        ARK_GROWTH_TICKS = b.defineInRange("arkGrowthTicks", 200, 1, 72000);
        b.pop();

        b.comment("The sky: starfalls, Storm Rods and Aurora Nets").push("sky");
        STARFALL_ENABLED = b.define("starfallEnabled", true);
        STARFALL_OLD_CRATERS = b.comment("Old, cold craters are placed as regions are first visited.").define("starfallOldCraters", true);
        // Each square region of this side holds one old crater, so the default of 1024 gives one
        // crater per 1024 by 1024 blocks.
        STARFALL_OLD_CRATER_REGION = b.comment("Side of the square region, in blocks, that holds one old crater.")
                .defineInRange("starfallOldCraterRegion", 1024, 256, 16384);
        // At the default of 512, carving 5120 blocks spreads over 10 ticks.
        STARFALL_CARVE_BLOCKS_PER_TICK = b.defineInRange("starfallCarveBlocksPerTick", 512, 1, 65536);
        STARFALL_MAX_PENDING = b.defineInRange("starfallMaxPending", 8, 1, 256);
        // The default of 24000 ticks is one in-game day.
        STARFALL_COOL_TICKS = b.defineInRange("starfallCoolTicks", 24000, 1, 24000000);
        STARFALL_SHRINE_CLEARANCE = b.defineInRange("starfallShrineClearance", 128, 0, 4096);
        STARFALL_CLAIM_MARGIN_CHUNKS = b.defineInRange("starfallClaimMarginChunks", 2, 0, 64);
        STARFALL_SPAWN_CLEARANCE = b.defineInRange("starfallSpawnClearance", 96, 0, 4096);
        // 72000 ticks is one hour of play at 20 ticks per second, or three in-game days. With 0,
        // any chunk with any inhabited time is spared.
        STARFALL_INHABITED_TICKS = b.comment("A chunk inhabited longer than this (ticks) is not hit by a fall.")
                .defineInRange("starfallInhabitedTicks", 72000, 0, Integer.MAX_VALUE);
        // Checked with the same predicate as the inventory tab keys, so it accepts what they
        // accept; starfallAutomationAge yields an empty Optional for anything AgeId.byId does not
        // know.
        STARFALL_AUTOMATION_AGE = b.comment("First Age whose machines may mine the craters; never = none.")
                .define("starfallAutomationAge", AgeId.AGE_5.id(), InventoryTab::isValid);
        SKY_HARVEST_ENABLED = b.define("skyHarvestEnabled", true);
        b.pop();

        b.comment("Drifting Isles").push("isles");
        // Off by default, so no cluster is placed near spawn unless this is turned on.
        ISLES_FALLBACK = b.comment("Place a cluster near spawn when no isle can be found.").define("fallback", false);
        ISLES_FALLBACK_RADIUS = b.defineInRange("fallbackRadius", 1024, 64, 16384);
        ISLES_LODE_YIELD = b.defineInRange("lodeYield", 4, 1, 64);
        b.pop();

        b.comment("The Lens Crown").push("crown");
        CROWN_ENABLED = b.define("enabled", true);
        CROWN_REQUIRE_OPEN_SKY = b.define("requireOpenSky", true);
        // At the default of 0.5, forging at night takes half as long as by day; values above 1
        // make night forging slower.
        CROWN_NIGHT_TIME_FACTOR = b.comment("Forging time at night, as a factor of the day's.").defineInRange("nightTimeFactor", 0.5, 0.05, 10.0);
        CROWN_VALIDATE_TICKS = b.defineInRange("validateTicks", 40, 1, 1200);
        CROWN_SWING_TICKS = b.defineInRange("swingTicks", 20, 1, 1200);
        b.pop();

        b.comment("The launch complex").push("launch");
        LAUNCH_ENABLED = b.define("enabled", true);
        LAUNCH_AUTO_RELAUNCH = b.define("autoRelaunch", false);
        // The default of 200 ticks is a 10-second countdown at 20 ticks per second.
        LAUNCH_COUNTDOWN_TICKS = b.defineInRange("countdownTicks", 200, 1, 12000);
        LAUNCH_FX_RANGE = b.defineInRange("fxRange", 256, 16, 4096);
        b.pop();

        b.comment("Machines").push("machine");
        // Stored as longs, with an upper bound of Long.MAX_VALUE.
        PROCESSOR_FE_PER_TICK = b.defineInRange("processorFePerTick", 200L, 0L, Long.MAX_VALUE);
        PROCESSOR_LUBRICANT_SPEED = b.comment("Speed factor of the Ore Processor with lubricant.").defineInRange("processorLubricantSpeed", 2.0, 1.0, 16.0);
        CATALYST_MIN_RPM = b.defineInRange("catalystMinRpm", 64, 0, 256);
        CATALYST_SOURCE_PER_SECOND = b.defineInRange("catalystSourcePerSecond", 10, 0, 10000);
        CATALYST_SOURCE_RANGE = b.defineInRange("catalystSourceRange", 6, 1, 32);
        // The default of 1.0 gives a catalysed machine one extra tick per tick, which is twice its
        // normal rate.
        CATALYST_EXTRA_TICKS = b.comment("Extra ticks per tick the Arcane Catalyst gives its machine.").defineInRange("catalystExtraTicks", 1.0, 0.0, 16.0);
        CATALYST_FLAT_FE = b.defineInRange("catalystFlatFe", 100L, 0L, Long.MAX_VALUE);
        CATALYST_FE_SURCHARGE = b.defineInRange("catalystFeSurcharge", 0.5, 0.0, 16.0);
        MINER_IE_EXCAVATOR = b.comment("Immersive Engineering's excavator yields nothing of a locked Age.").define("minerIeExcavator", true);
        b.pop();

        b.comment("TerraFirmaCraft").push("tfc");
        // Both TerraFirmaCraft tweaks are on by default.
        TFC_DISABLE_THIRST = b.define("disableThirst", true);
        TFC_NO_NUTRITION_MALUS = b.define("noNutritionMalus", true);
        b.pop();

        // Any option defined after this line would not be part of the spec.
        SPEC = b.build();
    }

    /** Whether the spec is loaded. */
    public static boolean loaded() {
        return SPEC.isLoaded();
    }

    /** The configured value, or its default while the spec is not loaded. */
    public static <T> T get(ModConfigSpec.ConfigValue<T> value) {
        // Guarded by loaded(), so a read before the world's file is loaded gives the declared
        // default; for example, allowSimulate() answers false at that point.
        return loaded() ? value.get() : value.getDefault();
    }

    /**
     * Builds one <age id>=<rows> entry per Age, in AgeId.all() order, taking each count from
     * InventoryRows.defaultRows.
     */
    private static List<String> defaultRows() {
        List<String> out = new ArrayList<>();
        for (AgeId a : AgeId.all()) {
            out.add(a.id() + "=" + InventoryRows.defaultRows(a));
        }
        return out;
    }

    /**
     * The -1 limit keeps empty trailing parts, so "<id>=" splits into two parts and fails the
     * digit test, while "<id>=1=2" gives three parts and fails the length test. Spaces on either
     * side are trimmed, so " <id> = 2 " passes.
     */
    private static boolean validRows(Object o) {
        if (!(o instanceof String s)) {
            return false;
        }
        String[] p = s.split("=", -1);
        return p.length == 2 && AgeId.byId(p[0].trim()).isPresent() && p[1].trim().matches("[0-3]");
    }

    /**
     * Non-strings and unknown ids give false; unlike validRows, this does no trimming.
     */
    private static boolean isAgeId(Object o) {
        return o instanceof String s && AgeId.byId(s).isPresent();
    }

    /**
     * A value that AgeId.byId cannot resolve gives the fallback rather than an empty result.
     */
    private static AgeId age(ModConfigSpec.ConfigValue<String> value, AgeId fallback) {
        return AgeId.byId(get(value)).orElse(fallback);
    }

    /**
     * One-line accessors, each reading its option through get.
     */
    public static boolean allowSimulate() { return get(ALLOW_SIMULATE); }
    public static boolean confirmStop() { return get(CONFIRM_STOP); }
    public static boolean regrowthLoadedChunksOnly() { return get(REGROWTH_LOADED_CHUNKS_ONLY); }
    public static boolean syncCoalesce() { return get(SYNC_COALESCE); }
    public static boolean lootFilter() { return get(LOOT_FILTER); }
    public static boolean prospectingEnabled() { return get(PROSPECTING_ENABLED); }

    /**
     * Each rule's until() turns the string into an AgeId and decides what an empty result means.
     */
    public static Optional<AgeId> gridLockUntil() { return GridLock.until(get(GRID_LOCK_UNTIL)); }
    public static Optional<AgeId> toolRuleUntil() { return ToolRule.until(get(TOOL_RULE_UNTIL)); }
    public static Optional<AgeId> caveDwellerUntil() { return CaveDwellerGate.until(get(CAVE_DWELLER_UNTIL)); }

    /** Open rows in that Age; null when the Age is not listed (every row open). */
    public static Integer inventoryRows(AgeId age) {
        // Walks every entry without stopping early, so when an Age is listed twice the last entry
        // wins: [<id>=1, <id>=3] gives 3. Entries without exactly one "=" are skipped.
        Integer rows = null;
        for (String e : get(INVENTORY_ROWS)) {
            String[] p = e.split("=", -1);
            if (p.length == 2 && p[0].trim().equals(age.id())) {
                rows = Integer.parseInt(p[1].trim());
            }
        }
        return rows;
    }

    /**
     * Each UI gate falls back to the same Age the spec uses as its default, so a value that cannot
     * be resolved behaves like an untouched file.
     */
    public static AgeId emiFromAge() { return age(EMI_FROM_AGE, AgeId.AGE_0); }
    public static AgeId jadeFromAge() { return age(JADE_FROM_AGE, AgeId.AGE_1); }
    public static AgeId inventoryButtonsFromAge() { return age(INVENTORY_BUTTONS_FROM_AGE, InventoryButtons.DEFAULT_FROM); }
    public static AgeId mapFromAge() { return age(MAP_FROM_AGE, MapGate.DEFAULT_FROM); }
    /**
     * The raw string goes through the tab's own fromAge, which decides what an empty result means.
     */
    public static Optional<AgeId> tabFromAge(InventoryTab tab) { return tab.fromAge(get(TAB_FROM_AGE.get(tab))); }
    public static boolean welcome() { return get(WELCOME); }

    /**
     * Returns a copy, so callers cannot change the config's list through it.
     */
    public static Iterable<String> merchantRedirects() { return List.copyOf(get(MERCHANT_REDIRECTS)); }
    public static boolean alternatorFuelOnly() { return get(ALTERNATOR_FUEL_ONLY); }
    public static int ae2CellTypes() { return get(AE2_CELL_TYPES); }

    /**
     * Boss values come back as stored; the ranges set in the static block bound them.
     */
    public static double bossEffectiveHealth() { return get(BOSS_EFFECTIVE_HEALTH); }
    public static double bossPerPlayer() { return get(BOSS_PER_PLAYER); }
    public static double bossVeilFactor() { return get(BOSS_VEIL_FACTOR); }
    public static double bossHitCap() { return get(BOSS_HIT_CAP); }
    public static int bossEnrageMinutes() { return get(BOSS_ENRAGE_MINUTES); }
    public static int bossStarfallEnrageMinutes() { return get(BOSS_STARFALL_ENRAGE_MINUTES); }
    public static int bossWipeSeconds() { return get(BOSS_WIPE_SECONDS); }

    public static int wayshrineRadius() { return get(WAYSHRINE_RADIUS); }
    public static int wayshrinePrayerSeconds() { return get(WAYSHRINE_PRAYER_SECONDS); }
    public static int wayshrinePointerRadiusChunks() { return get(WAYSHRINE_POINTER_RADIUS_CHUNKS); }
    public static boolean wayshrineTutorial() { return get(WAYSHRINE_TUTORIAL); }
    public static int anchorRadius() { return get(ANCHOR_RADIUS); }

    public static boolean starfallEnabled() { return get(STARFALL_ENABLED); }
    public static boolean starfallOldCraters() { return get(STARFALL_OLD_CRATERS); }
    public static int starfallOldCraterRegion() { return get(STARFALL_OLD_CRATER_REGION); }
    public static int starfallCarveBlocksPerTick() { return get(STARFALL_CARVE_BLOCKS_PER_TICK); }
    public static int starfallMaxPending() { return get(STARFALL_MAX_PENDING); }
    public static int starfallCoolTicks() { return get(STARFALL_COOL_TICKS); }
    public static int starfallShrineClearance() { return get(STARFALL_SHRINE_CLEARANCE); }
    public static int starfallClaimMarginChunks() { return get(STARFALL_CLAIM_MARGIN_CHUNKS); }
    public static int starfallSpawnClearance() { return get(STARFALL_SPAWN_CLEARANCE); }
    public static int starfallInhabitedTicks() { return get(STARFALL_INHABITED_TICKS); }
    /**
     * Empty when the stored value is not an Age id known to AgeId.byId.
     */
    public static Optional<AgeId> starfallAutomationAge() { return AgeId.byId(get(STARFALL_AUTOMATION_AGE)); }
    public static boolean skyHarvestEnabled() { return get(SKY_HARVEST_ENABLED); }

    public static boolean islesFallback() { return get(ISLES_FALLBACK); }
    public static int islesFallbackRadius() { return get(ISLES_FALLBACK_RADIUS); }
    public static int islesLodeYield() { return get(ISLES_LODE_YIELD); }

    public static boolean crownEnabled() { return get(CROWN_ENABLED); }
    public static boolean crownRequireOpenSky() { return get(CROWN_REQUIRE_OPEN_SKY); }
    public static double crownNightTimeFactor() { return get(CROWN_NIGHT_TIME_FACTOR); }
    public static int crownValidateTicks() { return get(CROWN_VALIDATE_TICKS); }
    public static int crownSwingTicks() { return get(CROWN_SWING_TICKS); }

    public static boolean launchEnabled() { return get(LAUNCH_ENABLED); }
    public static boolean launchAutoRelaunch() { return get(LAUNCH_AUTO_RELAUNCH); }
    public static int launchCountdownTicks() { return get(LAUNCH_COUNTDOWN_TICKS); }
    public static int launchFxRange() { return get(LAUNCH_FX_RANGE); }

    public static long processorFePerTick() { return get(PROCESSOR_FE_PER_TICK); }
    public static double processorLubricantSpeed() { return get(PROCESSOR_LUBRICANT_SPEED); }
    public static int catalystMinRpm() { return get(CATALYST_MIN_RPM); }
    public static int catalystSourcePerSecond() { return get(CATALYST_SOURCE_PER_SECOND); }
    public static int catalystSourceRange() { return get(CATALYST_SOURCE_RANGE); }
    public static double catalystExtraTicks() { return get(CATALYST_EXTRA_TICKS); }
    public static long catalystFlatFe() { return get(CATALYST_FLAT_FE); }
    public static double catalystFeSurcharge() { return get(CATALYST_FE_SURCHARGE); }
    public static boolean minerIeExcavator() { return get(MINER_IE_EXCAVATOR); }

    public static boolean tfcDisableThirst() { return get(TFC_DISABLE_THIRST); }
    public static boolean tfcNoNutritionMalus() { return get(TFC_NO_NUTRITION_MALUS); }
}
