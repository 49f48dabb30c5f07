/*
 * Runs data-driven energy reference builds one at a time and records how much energy each one
 * moves. recipes() loads JSON recipes from server data, and queue() turns each one into a Job with
 * its own placement slot. onServerTick then advances only the current Job through fixed phases: it
 * places the template and force-loads the chunks, lets the build settle, runs the steps, waits out
 * a warmup, runs one EnergyAudit window through EnergyMeter, and then writes a report. The shared
 * static state is the queue, the current job, the collected results, the slot counter and
 * fedDuringAudit; fed() only counts while the current job is in its audit phase.
 */
package dev.vellelio.core.balance;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.compat.create.CreateReference;
import dev.vellelio.core.compat.draconic.DraconicReference;
import dev.vellelio.core.compat.ie.IeReference;
import dev.vellelio.core.compat.mekanism.MekReference;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The energy reference runs: builds with known energy behaviour, placed in a separate
 * area, audited against expected bands, and reported as JSON.
 *
 * Recipes are data-driven: `data/<ns>/vellelio_energy_reference/<name>.json` names a
 * structure template and a list of steps. The kind of a build comes from the JSON.
 *
 * Runs are serialised through a small tick-driven queue: placement, settle, steps,
 * warmup, one EnergyAudit window, JSON entry.
 */
public final class ReferenceRun {
    /** Reference recipes live under this directory in any namespace's data. */
    public static final String DIR = "vellelio_energy_reference";

    /** Placement area: each queued run gets its own slot SITE_STEP blocks further along x. */
    private static final int SITE_X = 30_000;
    private static final int SITE_Z = 30_000;
    private static final int SITE_Y = 200;
    /**
     * Run slots sit in a row along x; slot 3, for example, gets origin x = 30000 + 3 * 160 =
     * 30480, at y 200 and z 30000.
     */
    private static final int SITE_STEP = 160;

    /**
     * Jobs wait here in FIFO order: queue() appends at the tail and onServerTick polls from the
     * head.
     */
    private static final Deque<Job> QUEUE = new ArrayDeque<>();
    /**
     * The job being ticked, or null between jobs; fed() reads it to decide whether FE counts.
     */
    private static @Nullable Job current;
    /**
     * Reports are only ever appended here, so the written file holds every report made since the
     * class loaded.
     */
    private static final List<JsonObject> RESULTS = new ArrayList<>();
    /** Next unused placement slot; every queued run takes one, whether it succeeds or not. */
    private static int nextSlot;
    /** FE fed to the build past its capabilities during the audit window;
     *  subtracted from the rate so fed FE never reads as generation. */
    private static long fedDuringAudit;

    /**
     * FE counts only while the current job is in phase 4, and phase 4 starts by zeroing the
     * counter, so FE fed during setup or warmup is ignored.
     */
    public static void fed(long fe) {
        Job j = current;
        if (j != null && j.phase == 4) fedDuringAudit += fe;
    }

    private ReferenceRun() {}

    /** A parsed reference recipe, named by its file. */
    public record Recipe(ResourceLocation id, JsonObject json) {
        /**
         * Drops the folders and the ".json" suffix, so "vellelio_energy_reference/gen/solar.json"
         * gives "solar". This relies on the suffix filter in recipes(), and files with the same
         * base name in different folders or namespaces end up with the same name.
         */
        String name() {
            String path = id.getPath();
            return path.substring(path.lastIndexOf('/') + 1, path.length() - ".json".length());
        }

        /**
         * Without an explicit "template" key, recipe "solar" in namespace vellelio uses the
         * template vellelio:reference/solar.
         */
        ResourceLocation template() {
            return json.has("template") ? ResourceLocation.parse(json.get("template").getAsString())
                    : ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "reference/" + name());
        }

        /**
         * A missing key gives the default, but a present key that is not a number makes Gson
         * throw.
         */
        int intOr(String key, int def) {
            return json.has(key) ? json.get(key).getAsInt() : def;
        }
    }

    /** All reference recipes visible to the server, by name. */
    public static Map<String, Recipe> recipes(MinecraftServer server) {
        // A TreeMap keeps the recipes sorted by name; when two files share a name, the one read
        // last replaces the earlier one.
        Map<String, Recipe> out = new TreeMap<>();
        for (Map.Entry<ResourceLocation, Resource> e : server.getResourceManager()
                .listResources(DIR, rl -> rl.getPath().endsWith(".json")).entrySet()) {
            // Each reader is closed by try-with-resources, and a file that cannot be read or
            // parsed is logged and skipped without stopping the others.
            try (Reader r = e.getValue().openAsReader()) {
                Recipe rec = new Recipe(e.getKey(), JsonParser.parseReader(r).getAsJsonObject());
                out.put(rec.name(), rec);
            } catch (Exception ex) {
                VellelioCore.LOGGER.warn("Energy reference: cannot read {}: {}", e.getKey(), ex.toString());
            }
        }
        return out;
    }

    /** Queue recipes to run back to back (a positive seconds overrides each recipe; otherwise it follows it). */
    public static int queue(CommandSourceStack src, List<Recipe> recipes, int secondsOverride) {
        // Slots are handed out in sequence from nextSlot: with nextSlot 2 and three recipes, the
        // jobs get slots 2, 3 and 4 and nextSlot becomes 5. An empty list returns 0 and changes
        // nothing.
        int base = nextSlot;
        int n = 0;
        for (Recipe r : recipes) QUEUE.add(new Job(r, src, base + n++, secondsOverride));
        nextSlot = base + n;
        return n;
    }

    public static List<JsonObject> results() {
        // Returns an immutable snapshot, so callers cannot add to or reorder the shared results.
        return List.copyOf(RESULTS);
    }

    public static boolean busy() {
        return current != null || !QUEUE.isEmpty();
    }

    /**
     * At most one job advances per server tick, and a new job is taken only once the previous one
     * is cleared. A job that finishes, or throws a RuntimeException, is dropped and its chunks are
     * released, so the queue moves on at the next tick.
     */
    static void onServerTick(ServerTickEvent.Post event) {
        if (current == null) {
            if (QUEUE.isEmpty()) return;
            current = QUEUE.poll();
        }
        Job j = current;
        try {
            if (j.tick(event.getServer())) {
                current = null;
                j.release();
            }
        } catch (RuntimeException e) {
            VellelioCore.LOGGER.error("Energy reference {} failed", j.recipe.name(), e);
            j.src.sendFailure(Component.literal("Energy reference " + j.recipe.name() + " failed: " + e));
            current = null;
            j.release();
        }
    }

    /** One recipe's run state machine. */
    private static final class Job {
        final Recipe recipe;
        final CommandSourceStack src;
        /**
         * Every job works in the overworld, whatever the level of the command source.
         */
        final ServerLevel level;
        final BlockPos origin;
        /**
         * The audit window length in seconds; phase 3 turns it into ticks by multiplying by 20.
         */
        final int seconds;
        /**
         * Every say() line lands here and is copied into the JSON report, including the headline
         * and type rows.
         */
        final List<String> log = new ArrayList<>();
        /**
         * Only chunks for which setChunkForced returned true are recorded, so release() unforces
         * just those and leaves chunks that were already forced alone.
         */
        final List<long[]> forced = new ArrayList<>();
        /** `every` step bookkeeping: next due game time per repeating step. */
        final List<JsonObject> repeats = new ArrayList<>();
        /**
         * Runs parallel to repeats: entry i is the game time at which repeats[i] next runs.
         */
        final List<Long> repeatDue = new ArrayList<>();

        /**
         * Phase 0 places the build, 1 and 2 run the steps, 3 starts the audit, 4 waits for it to
         * end, and any other value ends the job.
         */
        int phase;
        /**
         * Until the game time reaches this value, tick() only runs the repeating steps.
         */
        long wakeAt;
        /**
         * The index of the next step; it is kept across wait steps so the run resumes right after
         * the wait.
         */
        int stepIndex;
        @Nullable EnergyAudit audit;
        @Nullable StructureTemplate template;

        Job(Recipe recipe, CommandSourceStack src, int index, int secondsOverride) {
            this.recipe = recipe;
            this.src = src;
            this.level = src.getServer().overworld();
            this.origin = new BlockPos(SITE_X + index * SITE_STEP, SITE_Y, SITE_Z);
            // A positive override wins; otherwise the recipe's "seconds" applies, with 60 as the
            // default. With override 0 and "seconds": 30, the window is 600 ticks.
            this.seconds = secondsOverride > 0 ? secondsOverride : recipe.intOr("seconds", 60);
        }

        /** Relative [x, y, z] from the recipe -> absolute position. */
        BlockPos at(JsonElement e) {
            // With origin (30160, 200, 30000), [2, 1, -3] gives (30162, 201, 29997). The array
            // needs three integer entries.
            JsonArray a = e.getAsJsonArray();
            return origin.offset(a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt());
        }

        void say(String line) {
            log.add(line);
            VellelioCore.LOGGER.info("[energy-reference {}] {}", recipe.name(), line);
        }

        /** @return true when the recipe is finished (or failed). */
        boolean tick(MinecraftServer server) {
            // Repeating steps keep firing even while a settle, wait or warmup delay holds the
            // phases back.
            long now = level.getGameTime();
            if (now < wakeAt) {
                runRepeats(now);
                return false;
            }
            switch (phase) {
                case 0 -> {
                    // Place the template (the structure manager also finds datapack
                    // structures, so recipes can ship their builds as NBT).
                    template = server.getStructureManager().get(recipe.template()).orElse(null);
                    // A missing template ends the job at once; onServerTick still calls release(),
                    // which has nothing to unforce yet.
                    if (template == null) {
                        src.sendFailure(Component.literal("Energy reference "
                                + recipe.name() + ": no template " + recipe.template()));
                        say("no template " + recipe.template());
                        return true;
                    }
                    Vec3i size = template.getSize();
                    // Chunks are forced before placement, with a 16-block margin on each side in x
                    // and z. For origin x 30000 and width 10, blocks 29984 to 30026 give chunk x
                    // 1874 to 1876.
                    for (int cx = SectionPos.blockToSectionCoord(origin.getX() - 16);
                         cx <= SectionPos.blockToSectionCoord(origin.getX() + size.getX() + 16); cx++) {
                        for (int cz = SectionPos.blockToSectionCoord(origin.getZ() - 16);
                             cz <= SectionPos.blockToSectionCoord(origin.getZ() + size.getZ() + 16); cz++) {
                            if (level.setChunkForced(cx, cz, true)) forced.add(new long[] { cx, cz });
                        }
                    }
                    // A fixed random seed makes any randomised parts of the template place the
                    // same way on every run.
                    template.placeInWorld(level, origin, origin,
                            new StructurePlaceSettings(), RandomSource.create(1), 3);
                    say("placed " + recipe.template() + " (" + size.getX() + " x " + size.getY()
                            + " x " + size.getZ() + ") at " + origin.toShortString());
                    phase = 1;
                    // The default settle delay is 40 ticks before the steps start.
                    wakeAt = now + recipe.intOr("settle", 40);
                }
                case 1, 2 -> {
                    // Steps run in order; `wait` suspends, `every` steps re-run while
                    // waiting.
                    phase = 2;
                    // The step list is read again from the JSON on each resume; stepIndex decides
                    // where work continues.
                    JsonArray steps = recipe.json.has("steps")
                            ? recipe.json.getAsJsonArray("steps") : new JsonArray();
                    while (stepIndex < steps.size()) {
                        JsonObject s = steps.get(stepIndex++).getAsJsonObject();
                        if ("wait".equals(s.get("op").getAsString())) {
                            // stepIndex has already moved past the wait, so the next resume
                            // carries on with the step after it.
                            wakeAt = now + s.get("ticks").getAsInt();
                            return false;
                        }
                        step(s);
                        // A step with "every" runs once here and is then re-run by runRepeats
                        // every that many ticks, through warmup and the audit.
                        if (s.has("every")) {
                            repeats.add(s);
                            repeatDue.add(now + s.get("every").getAsInt());
                        }
                    }
                    phase = 3;
                    // Once the steps are done, a warmup of 200 ticks by default runs before the
                    // audit.
                    wakeAt = now + recipe.intOr("warmup", 200);
                }
                case 3 -> {
                    probe("start");
                    // The audit is centred on the recipe's relative "centre" or on the origin,
                    // covers a radius of 16 by default, and lasts seconds * 20 ticks.
                    BlockPos centre = recipe.json.has("centre")
                            ? at(recipe.json.get("centre")) : origin;
                    audit = new EnergyAudit(level, centre, recipe.intOr("radius", 16),
                            seconds * 20, server.createCommandSourceStack().withSuppressedOutput());
                    EnergyMeter.start(audit);
                    // The counter is zeroed after the meter starts but before phase 4, so fed()
                    // cannot count anything in between.
                    fedDuringAudit = 0;
                    phase = 4;
                }
                case 4 -> {
                    // The audit is over once EnergyMeter no longer reports this very instance as
                    // running; until then the repeating steps keep going.
                    if (EnergyMeter.running() == audit) {
                        runRepeats(now);
                        return false;
                    }
                    probe("end");
                    report();
                    return true;
                }
                default -> { return true; }
            }
            // Phase 3 leaves wakeAt in the past, so the phase 4 check runs on the very next tick.
            return false;
        }

        /**
         * Each due step runs at most once per call and is rescheduled from now rather than from
         * its due time. With every 20, a step due at 100 that runs at 105 is next due at 125, so
         * missed runs are never made up.
         */
        void runRepeats(long now) {
            for (int i = 0; i < repeats.size(); i++) {
                if (now >= repeatDue.get(i)) {
                    step(repeats.get(i));
                    repeatDue.set(i, now + repeats.get(i).get("every").getAsInt());
                }
            }
        }

        // --- Component probes: explain a kind by dumping the component states ---

        void probe(String when) {
            // Loaded addons are asked in a fixed order and the first non-null answer wins; if none
            // answers, the fluid-tank dump is used.
            if (!recipe.json.has("probe")) return;
            for (var e : recipe.json.getAsJsonArray("probe")) {
                BlockPos p = at(e);
                String s = null;
                if (ModList.get().isLoaded("mekanism")) s = MekReference.probe(level, p);
                if (s == null && ModList.get().isLoaded("draconicevolution")) s = DraconicReference.probe(level, p);
                if (s == null && ModList.get().isLoaded("create")) s = CreateReference.probe(level, p);
                if (s == null && ModList.get().isLoaded("immersiveengineering")) s = IeReference.probe(level, p);
                if (s == null) s = fluids(p);
                say("probe " + when + " " + p.subtract(origin).toShortString() + ": " + s);
            }
        }

        /** Fluid-handler dump: tank contents, so fluid generators explain themselves. */
        String fluids(BlockPos p) {
            StringBuilder out = new StringBuilder(BuiltInRegistries.BLOCK.getKey(
                    level.getBlockState(p).getBlock()).toString());
            // With no side given, sided() tries the null face first and then each face until a
            // fluid handler turns up.
            IFluidHandler h = sided(Capabilities.FluidHandler.BLOCK, p, null);
            if (h != null) for (int i = 0; i < h.getTanks(); i++) {
                FluidStack f = h.getFluidInTank(i);
                out.append(", tank ").append(i).append(": ").append(f.isEmpty() ? "empty"
                        : f.getAmount() + " mB " + BuiltInRegistries.FLUID.getKey(f.getFluid()));
            }
            return out.toString();
        }

        // --- Steps ---

        void step(JsonObject s) {
            // A step without "at" acts on the origin. An op that neither this switch nor any
            // loaded addon knows gives an "unknown op" line instead of an exception.
            String op = s.get("op").getAsString();
            BlockPos p = s.has("at") ? at(s.get("at")) : origin;
            String r = switch (op) {
                case "command" -> command(s.get("cmd").getAsString());
                case "use" -> use(p, s);
                case "energy" -> energy(p, s);
                case "fluid" -> fluid(p, s);
                case "item" -> item(p, s);
                case "nbt" -> nbt(p, s);
                default -> {
                    // Addon-specific steps live with their addon, not here.
                    String out = null;
                    if (ModList.get().isLoaded("mekanism")) out = MekReference.step(op, s, level, p);
                    if (out == null && ModList.get().isLoaded("draconicevolution")) out = DraconicReference.step(op, s, level, p);
                    if (out == null && ModList.get().isLoaded("immersiveengineering")) out = IeReference.step(op, s, level, p);
                    yield out != null ? out : "unknown op " + op;
                }
            };
            // Repeating steps marked `quiet` don't log each run.
            if (!s.has("every") || !s.has("quiet"))
                say(op + " at " + p.subtract(origin).toShortString() + ": " + r);
        }

        /** Optional `side`: a face name limits the capability lookup to that face. */
        static @Nullable Direction side(JsonObject s) {
            return s.has("side") ? Direction.byName(s.get("side").getAsString()) : null;
        }

        /** Fill the named face, or every face, until the amount is in or all faces were tried. */
        String fluid(BlockPos p, JsonObject s) {
            // The faces are queried directly, without the null-face query that sided() uses. Each
            // handler is offered only what is still missing: with 1000 mB asked and 600 taken on
            // the first face, the next face is offered 400.
            Fluid fluid = BuiltInRegistries.FLUID.get(ResourceLocation.parse(s.get("id").getAsString()));
            int amount = s.get("amount").getAsInt();
            Direction side = side(s);
            Direction[] faces = side != null ? new Direction[] { side } : Direction.values();
            int filled = 0;
            boolean any = false;
            for (int i = 0; i < faces.length && filled < amount; i++) {
                IFluidHandler h = level.getCapability(Capabilities.FluidHandler.BLOCK, p, faces[i]);
                if (h == null) continue;
                any = true;
                filled += h.fill(new FluidStack(fluid, amount - filled), IFluidHandler.FluidAction.EXECUTE);
            }
            // The result reports "no fluid handler" only if no face had one; a handler that takes
            // nothing still reports "filled 0".
            return any ? "filled " + filled + " of " + amount + " mB " + s.get("id").getAsString()
                    : "no fluid handler";
        }

        String energy(BlockPos p, JsonObject s) {
            int amount = s.get("amount").getAsInt();
            IEnergyStorage h = sided(Capabilities.EnergyStorage.BLOCK, p, side(s));
            if (h == null) return "no energy storage";
            // A single real, non-simulated receive; the reply shows how much the storage actually
            // accepted.
            return "received " + h.receiveEnergy(amount, false) + " of " + amount + " FE";
        }

        String item(BlockPos p, JsonObject s) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(s.get("id").getAsString()));
            int count = s.get("count").getAsInt();
            IItemHandler h = sided(Capabilities.ItemHandler.BLOCK, p, side(s));
            if (h == null) return "no item handler";
            ItemStack rest = new ItemStack(item, count);
            // Each slot receives what the previous slots did not take: 64 items, with 16 taken by
            // slot 0, leaves 48 to offer to slot 1.
            for (int i = 0; i < h.getSlots() && !rest.isEmpty(); i++) {
                rest = h.insertItem(i, rest, false);
            }
            return "inserted " + (count - rest.getCount()) + " of " + count + " " + s.get("id").getAsString();
        }

        /** Right-click the block with an item through a fake player. */
        String use(BlockPos p, JsonObject s) {
            // The fake player stands 1.5 blocks above the block centre, facing yaw 180 and pitch 0
            // by default. It clicks the centre of the chosen face, which is the top face by
            // default.
            FakePlayer fp = FakePlayerFactory.getMinecraft(level);
            ItemStack stack = new ItemStack((ItemLike) BuiltInRegistries.ITEM.get(
                    ResourceLocation.parse(s.get("item").getAsString())));
            fp.setItemInHand(InteractionHand.MAIN_HAND, stack);
            fp.setYRot(s.has("yaw") ? s.get("yaw").getAsFloat() : 180f);
            fp.setXRot(s.has("pitch") ? s.get("pitch").getAsFloat() : 0f);
            fp.setPos(Vec3.atCenterOf(p).add(0, 1.5, 0));
            fp.setShiftKeyDown(s.has("sneak") && s.get("sneak").getAsBoolean());
            Direction face = s.has("face") ? Direction.byName(s.get("face").getAsString()) : Direction.UP;
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(p).relative(face, 0.5), face, p, false);
            InteractionResult result = stack.useOn(new UseOnContext(fp, InteractionHand.MAIN_HAND, hit));
            // The block id is read after the click, so the result shows whether the use changed
            // the block.
            String after = BuiltInRegistries.BLOCK.getKey(level.getBlockState(p).getBlock()).toString();
            // The hand and sneak state are reset because later use steps get the same fake player
            // from the factory.
            fp.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            fp.setShiftKeyDown(false);
            return result + ", now " + after;
        }

        /** Merge NBT into the block entity. */
        String nbt(BlockPos p, JsonObject s) {
            BlockEntity be = level.getBlockEntity(p);
            if (be == null) return "no block entity";
            try {
                // The block entity's current full save is the base, so keys that the merge does
                // not name keep their values.
                CompoundTag tag = be.saveWithoutMetadata(level.registryAccess());
                tag.merge(TagParser.parseTag(s.get("merge").getAsString()));
                be.loadWithComponents(tag, level.registryAccess());
                be.setChanged();
                // Marking the block entity changed and sending a block update makes the merged
                // state reach clients and get saved.
                level.sendBlockUpdated(p, be.getBlockState(), be.getBlockState(), 3);
                return "merged";
            } catch (Exception e) {
                return "bad NBT: " + e.getMessage();
            }
        }

        /** Run a command positioned at the structure, output suppressed, echoed in the log. */
        String command(String cmd) {
            // Wrapping the command in execute makes relative coordinates resolve against the
            // origin, so "setblock ~1 ~ ~ stone" places stone one block east of it.
            String full = "execute in " + level.dimension().location()
                    + " positioned " + origin.getX() + " " + origin.getY() + " " + origin.getZ()
                    + " run " + cmd;
            try {
                int n = level.getServer().getCommands().getDispatcher()
                        .execute(full, level.getServer().createCommandSourceStack().withSuppressedOutput());
                return "result " + n;
            } catch (Exception e) {
                return "failed: " + e.getMessage();
            }
        }

        /** Capability lookup with face fallback: without a side, the null-face query is
         *  tried first, then each face in turn. */
        @Nullable <T> T sided(BlockCapability<T, Direction> cap, BlockPos p, @Nullable Direction side) {
            // With an explicit side only that one face is queried; the loop runs only when no side
            // was given.
            T h = level.getCapability(cap, p, side);
            for (int i = 0; h == null && side == null && i < Direction.values().length; i++) {
                h = level.getCapability(cap, p, Direction.values()[i]);
            }
            return h;
        }

        // --- Report ---

        void report() {
            // The recipe lists decide the sum: input to sinks, minus output from sources, minus
            // input to feeds, minus fed FE per tick, plus net use of users. For example, sinks
            // 120, feeds 20 and fed 4 give 96 FE/t.
            JsonObject json = recipe.json;
            double sinks = 0, sources = 0, feeds = 0, users = 0;
            List<String> rows = new ArrayList<>();
            for (EnergyAudit.TypeFlow f : audit.types()) {
                if (listed(json, "sinks", f.block())) sinks += f.in();
                if (listed(json, "sources", f.block())) sources += f.out();
                if (listed(json, "feeds", f.block())) feeds += f.in();
                if (listed(json, "users", f.block())) users += f.netUse();
                rows.add(String.format(Locale.ROOT, "%s x%d: in %.1f, out %.1f, stored %+.1f FE/t",
                        f.block(), f.count(), f.in(), f.out(), f.stored()));
            }
            // FE fed past the capabilities must not read as generation.
            double fedPerTick = fedDuringAudit / (double) Math.max(1, audit.ticks());
            double value = sinks - sources - feeds - fedPerTick + users;
            double min = json.has("band") ? json.getAsJsonArray("band").get(0).getAsDouble() : Double.NaN;
            double max = json.has("band") ? json.getAsJsonArray("band").get(1).getAsDouble() : Double.NaN;
            // Without a band every run counts as in band and the headline shows no band; with one,
            // both ends are inclusive.
            boolean inBand = Double.isNaN(min) || (value >= min && value <= max);
            String head = String.format(Locale.ROOT,
                    "Energy reference %s (%s, %s): %.1f FE/t%s over %d ticks",
                    recipe.name(),
                    json.has("age") ? json.get("age").getAsString() : "?",
                    json.has("kind") ? json.get("kind").getAsString() : "generator",
                    value,
                    Double.isNaN(min) ? "" : String.format(Locale.ROOT, ", band %.0f to %.0f: %s",
                            min, max, inBand ? "in band" : "OUT OF BAND"),
                    audit.ticks());
            say(head);
            rows.forEach(this::say);
            if (fedDuringAudit > 0)
                say(String.format(Locale.ROOT, "fed past the capabilities: %.1f FE/t (subtracted)", fedPerTick));

            // The log copied below already holds the headline and type rows, because say() ran
            // first.
            JsonObject o = new JsonObject();
            o.addProperty("name", recipe.name());
            o.addProperty("template", recipe.template().toString());
            if (json.has("age")) o.add("age", json.get("age"));
            if (json.has("kind")) o.add("kind", json.get("kind"));
            if (json.has("band")) o.add("band", json.get("band"));
            o.addProperty("fe_per_tick", value);
            o.addProperty("fed_fe_per_tick", fedPerTick);
            o.addProperty("in_band", inBand);
            o.addProperty("ticks", audit.ticks());
            o.addProperty("origin", origin.toShortString());
            JsonArray types = new JsonArray();
            for (EnergyAudit.TypeFlow f : audit.types()) {
                JsonObject t = new JsonObject();
                t.addProperty("block", f.block());
                t.addProperty("count", f.count());
                t.addProperty("in", f.in());
                t.addProperty("out", f.out());
                t.addProperty("stored", f.stored());
                types.add(t);
            }
            o.add("types", types);
            JsonArray lines = new JsonArray();
            log.forEach(lines::add);
            o.add("log", lines);
            RESULTS.add(o);
            // The whole results file is rewritten after each report, so it stays complete even if
            // a later job fails.
            write(level.getServer());
            src.sendSuccess(() -> Component.literal(head)
                    .withStyle(inBand ? ChatFormatting.GREEN : ChatFormatting.RED), false);
        }

        /** Unforce the chunks - unless the recipe sets `keep` so the build keeps running. */
        void release() {
            // With keep set, the forced list is kept and its chunks stay loaded; nothing else
            // unforces them.
            if (recipe.json.has("keep") && recipe.json.get("keep").getAsBoolean()) {
                say("chunks stay forceloaded (keep): the build keeps running after the run");
                return;
            }
            for (long[] c : forced) level.setChunkForced((int) c[0], (int) c[1], false);
            forced.clear();
        }
    }

    /**
     * A block counts only on an exact string match with an entry in the recipe's list; a missing
     * list matches nothing.
     */
    static boolean listed(JsonObject json, String key, String block) {
        if (!json.has(key)) return false;
        for (var e : json.getAsJsonArray(key)) if (e.getAsString().equals(block)) return true;
        return false;
    }

    /** Whole-results JSON in the server's logs directory, rewritten after each recipe. */
    private static void write(MinecraftServer server) {
        // The file is rebuilt from all of RESULTS on every call; a write failure is only logged
        // and does not stop the run.
        Path file = server.getServerDirectory().resolve("logs").resolve("vellelio-energy-reference.json");
        JsonArray arr = new JsonArray();
        RESULTS.forEach(arr::add);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(arr),
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            VellelioCore.LOGGER.warn("Energy reference: cannot write {}", file, e);
        }
    }
}
