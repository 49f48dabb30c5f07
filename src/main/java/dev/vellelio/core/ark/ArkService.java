/*
 * Runs the server side of the Ark in the Origin dimension: feeding plinths, taking leashed fauna,
 * spotting island work and growing nine islands (indices 0 to 8) stage by stage. Player uses and
 * pipe offers each map a position to an island with islandAt, then change that island's
 * ArkProgress inside OriginSavedData and mark the ark state dirty. Finished groups go through
 * groupsDone, which broadcasts them and calls update. update settles automatic groups, queues the
 * next stage as a batch in the in-memory BATCHES map and marks islands complete. Each server tick
 * advances those batches, and clients get ArkSyncPayload snapshots whenever stages or completion
 * change.
 */
package dev.vellelio.core.ark;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.net.ArkSyncPayload;
import dev.vellelio.core.origin.OriginArena;
import dev.vellelio.core.origin.OriginRegistry;
import dev.vellelio.core.origin.OriginSavedData;
import dev.vellelio.core.origin.OriginService;
import dev.vellelio.core.shrine.ShrineDataLoader;
import dev.vellelio.core.shrine.ShrineTier;
import dev.vellelio.core.text.Numbers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Server side of the Ark. Nothing happens until The Origin has been won in this save.
 * Once awake, items fed into a plinth are checked against the island's rules; accepted
 * ones are consumed and grow the island stage by stage. A complete island lights its
 * beam at the altar.
 */
public final class ArkService {

    /** How far from the plinth a leashed animal may stand to be taken as fauna. */
    public static final double FAUNA_RANGE = 4.0;

    /** Per-island in-flight stage batches. In memory only. */
    private static final Map<Integer, ArkGrowth.Batch> BATCHES = new HashMap<>();

    /** What pressing Use on a plinth does. {@code PASS} falls through to placing a block. */
    public enum Use { DONE, PASS }

    /**
     * Static-only holder; no instances are made.
     */
    private ArkService() {}

    /**
     * Hooks all five handlers onto the given bus; NeoForge picks each handler's event type from
     * its method signature.
     */
    public static void register(IEventBus bus) {
        bus.addListener(ArkService::onReload);
        bus.addListener(ArkService::onServerTick);
        bus.addListener(ArkService::onChangedDimension);
        bus.addListener(ArkService::onLogin);
        bus.addListener(ArkService::onServerStopped);
    }

    /**
     * Adds ArkDataLoader as a reload listener, so the island rules read through
     * ArkDataLoader.current() follow data pack reloads.
     */
    private static void onReload(AddReloadListenerEvent event) {
        event.addListener(new ArkDataLoader());
    }

    /** True once The Origin has been won in this save; gates everything below. */
    public static boolean awake(MinecraftServer server) {
        return OriginSavedData.get(server).won();
    }

    /**
     * Returns the progress object held in the saved ark state. Callers here change it in place and
     * then call setDirty on the ark state so the change is saved.
     */
    public static ArkProgress progress(MinecraftServer server, int island) {
        return OriginSavedData.get(server).ark().island(island);
    }

    /**
     * Which island's arena a position belongs to, if any. Checked by the recorded plinth
     * first, then by radius and height around the island's top.
     */
    public static Optional<Integer> islandAt(ServerLevel level, BlockPos pos) {
        // Positions in any other dimension never belong to an island.
        if (level.dimension() != OriginRegistry.ORIGIN) return Optional.empty();
        long asLong = pos.asLong();
        // The recorded-plinth pass runs first, so an exact plinth match wins even where the
        // position also lies inside another island's radius.
        for (int i = 0; i < 9; i++) {
            if (progress(level.getServer(), i).plinth == asLong) return Optional.of(i);
        }
        // Fallback is a vertical cylinder of radius arkRadius+1 around the island top, from 3
        // blocks below to 12 above, bounds inclusive. With arkRadius 5, r is 6: an offset of dx=4,
        // dz=4 gives 32 ≤ 36 and is inside, while dx=5, dz=4 gives 41 and is outside. Where
        // cylinders overlap, the lowest index wins.
        for (int i = 0; i < 9; i++) {
            BlockPos top = OriginArena.islandTop(i);
            int r = OriginArena.arkRadius(i) + 1;
            int dx = pos.getX() - top.getX();
            int dz = pos.getZ() - top.getZ();
            if (dx * dx + dz * dz <= r * r
                    && pos.getY() >= top.getY() - 3 && pos.getY() <= top.getY() + 12) return Optional.of(i);
        }
        return Optional.empty();
    }

    /**
     * The matcher ArkRules uses to test an item id against a rule. Id lists compare full
     * namespaced strings exactly. Tag rules return false for an unparsable id or tag or an
     * unregistered item, and otherwise test tag membership through the item's registry holder.
     */
    public static final ArkRules.Matcher MATCHER = (what, itemId) -> {
        if (!what.byTag()) return what.ids().contains(itemId);
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        ResourceLocation tag = ResourceLocation.tryParse(what.tag());
        if (id == null || tag == null || !BuiltInRegistries.ITEM.containsKey(id)) return false;
        return BuiltInRegistries.ITEM.wrapAsHolder(BuiltInRegistries.ITEM.get(id))
                .is(TagKey.create(Registries.ITEM, tag));
    };

    /** Record where each island's plinth sits. */
    public static void recordPlinths(MinecraftServer server, BlockPos[] plinths) {
        // The loop stops at the array length or 9, whichever comes first. A null entry keeps that
        // island's earlier plinth, and setDirty runs even when nothing changed.
        ArkState s = OriginSavedData.get(server).ark();
        for (int i = 0; i < plinths.length && i < 9; i++) {
            if (plinths[i] != null) s.island(i).plinth = plinths[i].asLong();
        }
        s.setDirty();
    }

    /**
     * Feed items into the plinth at {@code pos}. Returns how many were consumed (0 when
     * nothing on offer matched). {@code simulate} only reports what would be taken.
     */
    public static int offer(ServerLevel level, BlockPos pos, ItemStack stack, boolean simulate,
                            @Nullable ServerPlayer player) {
        // Guards run in order: empty stack, asleep save, position outside every arena, island with
        // no rules; each one yields 0.
        if (stack.isEmpty() || !awake(level.getServer())) return 0;
        Optional<Integer> island = islandAt(level, pos);
        if (island.isEmpty()) return 0;
        int i = island.get();
        Optional<ArkData.Island> isl = ArkDataLoader.current().island(i);
        if (isl.isEmpty()) return 0;
        ArkProgress p = progress(level.getServer(), i);

        // The namespaced registry id as a string, e.g. "minecraft:oak_sapling", is what the rules
        // match against.
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // accept picks the group and the count to take without changing progress. That is why
        // simulate can return its count here, leaving save state untouched.
        Optional<ArkRules.Take> take = ArkRules.accept(isl.get(), p, id, stack.getCount(), MATCHER);
        if (take.isEmpty()) return 0;
        if (simulate) return take.get().count();

        // apply changes p and returns the groups this offer finished. offer never shrinks the
        // stack itself; the caller removes the returned count.
        List<String> done = ArkRules.apply(isl.get(), p, id, take.get(), MATCHER);
        OriginSavedData.get(level.getServer()).ark().setDirty();
        // A null player means the offer came from something other than a player, logged as a pipe.
        VellelioCore.LOGGER.info("The Origin: island age_{} took {} x {} for its {}{}",
                i, take.get().count(), id, take.get().group(),
                player != null ? " from " + player.getGameProfile().getName() : " by pipe");
        if (player != null) {
            // The second argument true shows the line on the action bar instead of in chat.
            player.displayClientMessage(progressLine(isl.get(), p, take.get().group()), true);
        }
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.8f, 1.2f);
        // Does nothing when done is empty; otherwise announces each group and re-runs update.
        groupsDone(level, i, done);
        return take.get().count();
    }

    /**
     * Right-click with an item on a plinth. Tries fauna by leash first, then offers the
     * held stack. Returns DONE if the use was relevant — even when nothing was accepted,
     * report why; only a block item (which should place) passes through.
     */
    public static Use useWithItem(ServerLevel level, BlockPos pos, ServerPlayer player, ItemStack stack) {
        // Outside any arena, or while asleep, the use still returns DONE with a message, so
        // nothing is placed on the plinth.
        Optional<Integer> island = islandAt(level, pos);
        if (island.isEmpty()) {
            tell(player, Component.translatable("vellelio.ark.inert"));
            return Use.DONE;
        }
        if (!awake(level.getServer())) {
            tell(player, Component.translatable("vellelio.ark.sleeps"));
            return Use.DONE;
        }
        // Fauna is tried before the held item, so a player leading a fitting animal hands it over
        // whatever they hold.
        if (fauna(level, island.get(), pos, player)) return Use.DONE;
        int taken = offer(level, pos, stack, false, player);
        if (taken > 0) {
            // Creative players keep the stack; this is where the player's items are actually
            // removed.
            if (!player.getAbilities().instabuild) stack.shrink(taken);
            return Use.DONE;
        }
        // Only an unaccepted block item passes on to normal placement; an accepted one already
        // returned DONE above.
        if (stack.getItem() instanceof BlockItem) return Use.PASS;
        tell(player, Component.translatable("vellelio.ark.not_wanted"));
        return Use.DONE;
    }

    /**
     * Right-click with an empty hand on a plinth. Takes led fauna, then checks the
     * island's work, and otherwise reports the island's status.
     */
    public static void useEmptyHand(ServerLevel level, BlockPos pos, ServerPlayer player) {
        // Same guards as useWithItem; an empty hand never passes through to placement.
        Optional<Integer> island = islandAt(level, pos);
        if (island.isEmpty()) {
            tell(player, Component.translatable("vellelio.ark.inert"));
            return;
        }
        if (!awake(level.getServer())) {
            tell(player, Component.translatable("vellelio.ark.sleeps"));
            return;
        }
        int i = island.get();
        // Order matters: led fauna first, then the scan for the island's work, and a status line
        // only when neither handled the use.
        if (fauna(level, i, pos, player)) return;
        if (checkWork(level, i)) return;
        tell(player, status(level.getServer(), i));
    }

    /**
     * Returns whether the use is handled: a fitting leashed animal near the plinth was
     * taken, or the player leads only animals of the wrong kind.
     */
    public static boolean fauna(ServerLevel level, int i, BlockPos plinth, ServerPlayer player) {
        // Returns false when the island has no rules, wants no fauna or already has it, so the
        // caller goes on to its next step.
        Optional<ArkData.Island> isl = ArkDataLoader.current().island(i);
        ArkProgress p = progress(level.getServer(), i);
        if (isl.isEmpty() || !isl.get().hasFauna() || p.has("fauna")) return false;
        // AABB(plinth) is the plinth's block cube; inflating it by 4 on every side gives a 9×9×9
        // box. Only living mobs whose leash holder is this player count.
        List<Mob> led = level.getEntitiesOfClass(Mob.class, new AABB(plinth).inflate(FAUNA_RANGE),
                m -> m.isAlive() && m.getLeashHolder() == player);
        // Only the first fitting mob in list order is taken; later ones stay leashed.
        for (Mob m : led) {
            String type = BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()).toString();
            if (!isl.get().fauna().contains(type)) continue;
            // Marked persistent so the taken animal does not despawn. The second false keeps the
            // mob from dropping a lead item; the lead goes back to the player below instead.
            m.setPersistenceRequired();
            m.dropLeash(true, false);
            // Creative players get no lead back; with a full inventory the lead drops at the
            // player.
            if (!player.getAbilities().instabuild
                    && !player.getInventory().add(new ItemStack(Items.LEAD))) {
                player.drop(new ItemStack(Items.LEAD), false);
            }
            // Fauna is recorded here directly, without ArkRules; faunaEntity keeps the type id for
            // the status report.
            p.faunaEntity = type;
            p.groups.add("fauna");
            OriginSavedData.get(level.getServer()).ark().setDirty();
            VellelioCore.LOGGER.info("The Origin: island age_{} took a {} from {} as its fauna",
                    i, type, player.getGameProfile().getName());
            level.playSound(null, plinth, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.8f, 1.0f);
            groupsDone(level, i, List.of("fauna"));
            return true;
        }
        // Held animals of the wrong kind are named, rather than silently ignored.
        if (!led.isEmpty()) tell(player, Component.translatable("vellelio.ark.wrong_animal"));
        // Returns true while wrong animals are led, so useWithItem stops and does not also offer
        // the held stack.
        return !led.isEmpty();
    }

    /** Returns whether the island's work was found (i.e. the use is handled). */
    public static boolean checkWork(ServerLevel level, int i) {
        Optional<ArkData.Island> isl = ArkDataLoader.current().island(i);
        ArkProgress p = progress(level.getServer(), i);
        // Returns false without scanning when there are no rules, the work is already found or the
        // save is asleep.
        if (isl.isEmpty() || p.has("work") || !awake(level.getServer())) return false;
        // ArkWork.find looks around the island top for the island's work definition; the position
        // it returns is used only in the log.
        Optional<BlockPos> at = ArkWork.find(level, OriginArena.islandTop(i), i, isl.get().work());
        if (at.isEmpty()) return false;
        p.groups.add("work");
        OriginSavedData.get(level.getServer()).ark().setDirty();
        VellelioCore.LOGGER.info("The Origin: island age_{} hears its work: {} at {}",
                i, BuiltInRegistries.BLOCK.getKey(level.getBlockState(at.get()).getBlock()),
                at.get().toShortString());
        groupsDone(level, i, List.of("work"));
        return true;
    }

    /**
     * Each group is broadcast under vellelio.ark.done.<group> with the island's name as argument.
     * update runs once after the loop, not once per group.
     */
    private static void groupsDone(ServerLevel level, int i, List<String> done) {
        if (done.isEmpty()) return;
        for (String g : done) {
            VellelioCore.LOGGER.info("The Origin: island age_{}: group {} done", i, g);
            broadcast(level, Component.translatable("vellelio.ark.done." + g,
                    Component.translatable("vellelio.ark.island." + i)));
        }
        update(level.getServer());
    }

    /**
     * Re-evaluate everything: auto-satisfied groups, starting stage batches, and island
     * completion. Also called every 20 server ticks.
     */
    public static void update(MinecraftServer server) {
        // Returns early when the Origin level is not loaded or the save is asleep. Stages advance
        // one at a time: with stage 1 and target 3, this pass starts stage 2. When that batch
        // finishes, onServerTick calls update again and stage 3 starts.
        ServerLevel level = OriginService.level(server);
        if (level == null || !awake(server)) return;
        ArkData data = ArkDataLoader.current();
        ArkState state = OriginSavedData.get(server).ark();
        // changed covers only auto-settled groups and completion. startStage syncs on its own when
        // it skips a missing template.
        boolean changed = false;
        boolean justCompleted = false;

        for (int i = 0; i < 9; i++) {
            Optional<ArkData.Island> isl = data.island(i);
            if (isl.isEmpty()) continue;
            ArkProgress p = state.island(i);

            List<String> auto = ArkRules.settle(isl.get(), p, MATCHER, true);
            if (!auto.isEmpty()) {
                for (String g : auto) VellelioCore.LOGGER.info("The Origin: island age_{}: group {} done", i, g);
                state.setDirty();
                changed = true;
            }
            // The BATCHES check keeps a second batch from starting while the island still grows.
            if (ArkRules.targetStage(p) > p.stage && !BATCHES.containsKey(i)) {
                startStage(level, i, isl.get(), p, p.stage + 1);
            }
            // Completion also waits for the stage to reach its target, so an island is never
            // declared whole while still behind on growth.
            if (!p.complete && p.stage >= ArkRules.targetStage(p) && ArkRules.isComplete(isl.get(), p)) {
                p.complete = true;
                state.setDirty();
                changed = true;
                VellelioCore.LOGGER.info("The Origin: island age_{} is complete; its beam lights at the altar ({} of {})",
                        i, Integer.bitCount(state.completeMask()), 9);
                broadcast(level, Component.translatable("vellelio.ark.complete",
                        Component.translatable("vellelio.ark.island." + i)));
                // justCompleted is set only on the pass where the last island completes and goes
                // to clients with this one sync.
                if (ArkRules.allComplete(state.completeMask())) {
                    justCompleted = true;
                    VellelioCore.LOGGER.info("The Origin: all nine islands are complete; nine beams stand at the altar");
                    broadcast(level, Component.translatable("vellelio.ark.all"));
                }
            }
        }
        // Clients are synced only when something here changed; stage growth syncs from the tick
        // handler.
        if (changed) sync(server, justCompleted);
    }

    private static void startStage(ServerLevel level, int i, ArkData.Island isl,
                                   ArkProgress p, int num) {
        // num is 1-based against the stage list, so stage 1 uses entry 0. Out-of-range numbers do
        // nothing.
        if (num < 1 || num > isl.stages().size()) return;
        ResourceLocation id = ResourceLocation.tryParse(isl.stages().get(num - 1));
        // An unparsable template id is treated the same as a missing template.
        Optional<List<ArkGrowth.Step>> blocks = id == null ? Optional.empty()
                : ArkGrowth.blocks(level, id, OriginArena.islandTop(i));
        // A missing template still advances the stage and syncs, so the island is never stuck; the
        // next update may start the following stage.
        if (blocks.isEmpty()) {
            VellelioCore.LOGGER.error("The Origin: stage template {} of island age_{} is missing; the stage counts as grown without blocks",
                    id, i);
            p.stage = num;
            OriginSavedData.get(level.getServer()).ark().setDirty();
            sync(level.getServer(), false);
            return;
        }
        // Long.MIN_VALUE marks an unrecorded plinth; the block above the island top is used
        // instead.
        BlockPos plinth = p.plinth != Long.MIN_VALUE
                ? BlockPos.of(p.plinth) : OriginArena.islandTop(i).above();
        // Growth duration comes from server config once it is loaded, else 200 ticks.
        int ticks = ServerConfig.loaded() ? ServerConfig.ARK_GROWTH_TICKS.get() : 200;
        BATCHES.put(i, new ArkGrowth.Batch(i, num, ArkGrowth.schedule(blocks.get(), plinth, ticks)));
        VellelioCore.LOGGER.info("The Origin: island age_{} begins to grow stage {} ({} blocks over {} ticks)",
                i, num, blocks.get().size(), ticks);
    }

    /**
     * update runs on every twentieth server tick; batches then advance on every tick.
     */
    private static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server.getTickCount() % 20 == 0) update(server);
        if (BATCHES.isEmpty()) return;
        ServerLevel level = OriginService.level(server);
        if (level == null) return;

        ArkState state = OriginSavedData.get(server).ark();
        List<Integer> finished = new ArrayList<>();
        // Finished islands are only collected here and removed after the loop, because removing
        // from BATCHES while iterating its values would throw ConcurrentModificationException.
        for (ArkGrowth.Batch b : BATCHES.values()) {
            ArkProgress p = state.island(b.island);
            int before = b.placed;
            // p.stage moves only when the whole batch reports done, so a half-placed stage never
            // counts as grown.
            if (ArkGrowth.tick(level, p, b)) {
                p.stage = b.stage;
                finished.add(b.island);
                VellelioCore.LOGGER.info("The Origin: island age_{} grew to stage {} ({} blocks placed, {} kept for blocks already there)",
                        b.island, b.stage, b.placed, b.kept);
            }
            // Marks the save dirty on any tick that placed blocks, so saving keeps up with growth
            // mid-stage.
            if (b.placed != before) state.setDirty();
        }
        if (finished.isEmpty()) return;
        finished.forEach(BATCHES::remove);
        state.setDirty();
        // Clients see the new stage before update may start the next one.
        sync(server, false);
        // Re-evaluate now that the stage has grown.
        update(server);
    }

    /**
     * Reflects only in-memory batches. After a restart no island is growing until update starts
     * one again.
     */
    public static boolean growing(int island) {
        return BATCHES.containsKey(island);
    }

    /** Force-complete one group (the operator escape). Returns whether it took. */
    public static boolean grant(MinecraftServer server, int i, String group) {
        Optional<ArkData.Island> isl = ArkDataLoader.current().island(i);
        ArkProgress p = progress(server, i);
        if (isl.isEmpty() || p.has(group) || !awake(server)) return false;
        if (group.equals("crown")) {
            for (int k = 0; k < isl.get().crown().size(); k++) {
                p.crown.put(k, isl.get().crown().get(k).count());
            }
        }
        p.groups.add(group);
        OriginSavedData.get(server).ark().setDirty();
        VellelioCore.LOGGER.info("The Origin: island age_{}: group {} granted by an operator", i, group);
        ServerLevel level = OriginService.level(server);
        if (level != null) groupsDone(level, i, List.of(group)); else update(server);
        return true;
    }

    /**
     * Rebuild an island clean: forget its state and take out what was grown. Returns
     * the number of blocks removed.
     */
    public static int reset(MinecraftServer server, int i) {
        // The batch is dropped first so ticks stop placing blocks for this island. Blocks are
        // removed only when the Origin level is loaded; otherwise 0 is reported and only the state
        // is cleared.
        BATCHES.remove(i);
        ArkProgress p = progress(server, i);
        ServerLevel level = OriginService.level(server);
        int removed = level == null ? 0 : ArkGrowth.remove(level, p);
        p.clear();
        OriginSavedData.get(server).ark().setDirty();
        VellelioCore.LOGGER.info("The Origin: island age_{} reset by an operator ({} grown blocks removed)", i, removed);
        sync(server, false);
        return removed;
    }

    /** The island's state in one line: whole, the first group still waiting, or growing. */
    public static Component status(MinecraftServer server, int i) {
        // Walks ALL_GROUPS in order and reports the first group not done, skipping crown on
        // islands without one. When all are done but the island is not complete, it is still
        // growing.
        Optional<ArkData.Island> isl = ArkDataLoader.current().island(i);
        if (isl.isEmpty()) return Component.translatable("vellelio.ark.inert");
        ArkProgress p = progress(server, i);
        if (p.complete) return Component.translatable("vellelio.ark.whole");
        for (String g : ArkData.ALL_GROUPS) {
            if (p.has(g)) continue;
            if (g.equals("crown") && !isl.get().hasCrown()) continue;
            return progressLine(isl.get(), p, g);
        }
        return Component.translatable("vellelio.ark.growing");
    }

    /** What one group still waits for, stated plainly with the count given so far. */
    static Component progressLine(ArkData.Island isl, ArkProgress p, String group) {
        // The wish key joins the island's age and the group, e.g. vellelio.ark.<age>.flora.
        Component wish = Component.translatable("vellelio.ark." + isl.age() + "." + group);
        if (p.has(group)) {
            return Component.translatable("vellelio.ark.done." + group,
                    Component.translatable("vellelio.ark.island." + isl.island()));
        }
        int given, needed;
        switch (group) {
            // Reports the flora option with the most given so far; strict > keeps the earlier
            // option on ties. With options at 3 and 5 given, the second one is shown against its
            // own needed count.
            case "flora" -> {
                ArkData.Flora best = isl.flora().get(0);
                for (ArkData.Flora f : isl.flora()) {
                    if (ArkRules.given(f, p, MATCHER) > ArkRules.given(best, p, MATCHER)) best = f;
                }
                given = ArkRules.given(best, p, MATCHER);
                needed = best.needed();
            }
            // Crown counts add up over all entries, with missing counters as 0: needs 4 and 2 with
            // 1 and 0 given reads one of six.
            case "crown" -> {
                given = 0; needed = 0;
                for (int k = 0; k < isl.crown().size(); k++) {
                    given += p.crown.getOrDefault(k, 0);
                    needed += isl.crown().get(k).count();
                }
            }
            // Other groups have no counts and get the plain wait line.
            default -> { return Component.translatable("vellelio.ark.wait", wish); }
        }
        // Nothing given yet shows the plain line; otherwise both counts pass through
        // Numbers.words.
        if (given == 0) return Component.translatable("vellelio.ark.wait", wish);
        return Component.translatable("vellelio.ark.wait.progress",
                wish, Numbers.words(given), Numbers.words(needed));
    }

    /** Multi-line status report of the whole archipelago. */
    public static List<String> statusLines(MinecraftServer server) {
        // One header line, then one line per island 0 to 8. The crown column reads "?" without
        // rules, "none" without a crown, "done" once finished, else the given map against the
        // needed counts.
        List<String> out = new ArrayList<>();
        ArkData data = ArkDataLoader.current();
        ArkState s = OriginSavedData.get(server).ark();
        out.add(String.format(Locale.ROOT,
                "Archipelago: %s, islands with rules %s, complete %d of %d%s",
                awake(server) ? "awake (finale won)" : "asleep (finale not won)",
                data.islands().keySet(), Integer.bitCount(s.completeMask()), 9,
                data.errors().isEmpty() ? "" : ", data errors " + data.errors()));
        for (int i = 0; i < 9; i++) {
            ArkProgress p = s.island(i);
            Optional<ArkData.Island> isl = data.island(i);
            String crown = isl.map(x -> x.hasCrown()
                    ? (p.has("crown") ? "done" : p.crown.toString() + " of " + x.crown().stream().map(ArkData.CrownEntry::count).toList())
                    : "none").orElse("?");
            out.add(String.format(Locale.ROOT,
                    "  age_%d: groups %s, flora given %s, fauna %s, crown %s, stage %d%s%s, plinth %s, %d grown blocks",
                    i,
                    p.groups, p.flora, p.faunaEntity.isEmpty() ? "-" : p.faunaEntity,
                    crown, p.stage, growing(i) ? " (growing)" : "",
                    p.complete ? ", COMPLETE" : "",
                    p.plinth == Long.MIN_VALUE ? "none" : BlockPos.of(p.plinth).toShortString(),
                    p.grown.size()));
        }
        return out;
    }

    /**
     * The message is copied before styling, so the caller's component is left unchanged; it shows
     * on the action bar.
     */
    private static void tell(ServerPlayer player, Component msg) {
        player.displayClientMessage(msg.copy().withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }

    /**
     * Only players in the given level hear this, not the whole server.
     */
    private static void broadcast(ServerLevel level, Component msg) {
        for (ServerPlayer p : level.players()) {
            p.displayClientMessage(msg.copy().withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
    }

    /** The client snapshot for the Origin dimension, beams coloured from the data tables. */
    public static ArkSyncPayload payload(MinecraftServer server, boolean justCompleted) {
        // Stages are cast to byte for the payload. Each beam colour comes from the shrine tier
        // with the island's index, or -1 when no tier or response exists.
        ArkState s = OriginSavedData.get(server).ark();
        byte[] stages = new byte[9];
        int[] colors = new int[9];
        for (int i = 0; i < 9; i++) {
            stages[i] = (byte) s.island(i).stage;
            colors[i] = ShrineDataLoader.current().tier(i).map(ShrineTier::response)
                    .map(ShrineTier.Response::beamColor).orElse(-1);
        }
        return new ArkSyncPayload(stages, s.completeMask(), colors, justCompleted);
    }

    /**
     * Skipped when nobody is in the Origin level; players who arrive later get a snapshot from the
     * dimension-change and login handlers below.
     */
    public static void sync(MinecraftServer server, boolean justCompleted) {
        ServerLevel level = OriginService.level(server);
        if (level == null || level.players().isEmpty()) return;
        ArkSyncPayload payload = payload(server, justCompleted);
        for (ServerPlayer p : level.players()) {
            PacketDistributor.sendToPlayer(p, payload);
        }
    }

    private static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Players entering the Origin get a fresh snapshot with justCompleted false, so the
        // one-time completion signal is not replayed.
        if (event.getTo() == OriginRegistry.ORIGIN && event.getEntity() instanceof ServerPlayer p) {
            PacketDistributor.sendToPlayer(p, payload(p.server, false));
        }
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p
                && p.level().dimension() == OriginRegistry.ORIGIN) {
            PacketDistributor.sendToPlayer(p, payload(p.server, false));
        }
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        // BATCHES is static and outlives a server in the same process, so it is cleared here. An
        // interrupted stage restarts on the next update, since p.stage advances only when a batch
        // finishes.
        BATCHES.clear();
    }

    /** Resolve an item id, ignoring unknown ids and air. */
    static Optional<Item> item(String id) {
        // tryParse returns null for malformed ids, so the registry is never queried with them.
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(rl)
                .filter(it -> it != Items.AIR);
    }
}
