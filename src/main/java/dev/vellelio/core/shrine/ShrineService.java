package dev.vellelio.core.shrine;

import com.enviouse.progressivestages.common.api.ProgressiveStagesAPI;
import com.enviouse.progressivestages.common.api.StageCause;
import com.enviouse.progressivestages.common.api.StageId;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.ceremony.CeremonyService;
import dev.vellelio.core.command.StageCommands;
import dev.vellelio.core.command.StageRules;
import dev.vellelio.core.compat.modonomicon.ShrineMultiblocks;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.immersion.ImmersionService;
import dev.vellelio.core.wayshrine.WayshrineService;
import dev.vellelio.core.net.ShrinePreviewPayload;
import dev.vellelio.core.net.ShrineSyncPayload;
import dev.vellelio.core.text.Numbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The shrine's server rules: the heart's rings, its energy draw, the prayer, the awakening of a tier
 * and the Age it opens, and the clients' mirror of the shrine. Tier n is worked in Age n: its ring
 * stands, its offering lies on a plinth near the heart, its tally is met, its rites are done, and a
 * full prayer awakens it. In Age IX the prayer holds the Gathering instead ({@link ShrineGathering}).
 * Player-facing words are translatable {@code vellelio.shrine.*} keys.
 */
public final class ShrineService {
    /** Rings around the heart, one per tier; multiblock {@code vellelio:shrine/ring_<n>}. */
    public static final int RINGS = ShrineData.TIERS;

    /** How often the heart re-checks its rings without being told. */
    static final int VALIDATE_INTERVAL = 200;
    /** How often the heart draws energy and the state is mirrored. */
    static final int DRAW_INTERVAL = 20;
    static final int STATE_INTERVAL = 20;
    /** Lower bound handed to the prayer target. */
    static final int MIN_PRAYER_TICKS = 40;
    /** Ticks one player alone prays to be heard. */
    static final int PRAYER_TICKS = 60 * 20;
    /** How long an awakening is consecrated. */
    static final int AWAKENING_TICKS = 240;
    /** Offering plinths count within this many blocks of the heart, horizontally and vertically. */
    static final int PLINTH_REACH_XZ = 8;
    static final int PLINTH_REACH_Y = 3;
    /** Blocks changed within this distance of the heart may touch a ring. */
    static final int RING_REACH = 24;
    /** Minimum ticks between repeated answers in one player's action bar. */
    private static final int MESSAGE_COOLDOWN = 20;

    @Nullable
    private static ShrineSyncPayload lastSync;
    private static boolean warnedUnknownRing;

    private ShrineService() {
    }

    /** The world's heart, loaded. */
    public record Heart(ServerLevel level, BlockPos pos, ShrineHeartBlockEntity be) {
    }

    /** Which rites a refusal checks. */
    public enum Rites {
        /** Every rite, the chorus included: the prayer is complete. */
        ALL,
        /** Every rite but the chorus: a player starts to pray. */
        NO_CHORUS,
        /** No rite at all. */
        SKIP
    }

    /** Game-bus wiring: the data loader, the state mirror, the watch on blocks near the rings and the shutdown reset. */
    public static void register(IEventBus bus) {
        bus.addListener(ShrineService::onReloadListeners);
        bus.addListener((ServerTickEvent.Post e) -> onServerTick(e.getServer()));
        bus.addListener(ShrineService::onLogin);
        bus.addListener((BlockEvent.BreakEvent e) -> onBlockChanged(e.getLevel(), e.getPos()));
        bus.addListener((BlockEvent.EntityPlaceEvent e) -> onBlockChanged(e.getLevel(), e.getPos()));
        bus.addListener((ServerStoppedEvent e) -> clear());
    }

    private static void onReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new ShrineDataLoader());
    }

    private static void onServerTick(MinecraftServer server) {
        if (server.getTickCount() % STATE_INTERVAL == 0 && server.overworld() != null) {
            refreshState(server);
        }
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            refreshState(p.server);
            if (lastSync != null) PacketDistributor.sendToPlayer(p, lastSync);
        }
    }

    /** A block broken or placed near the world's heart: its rings are checked on the next tick. */
    private static void onBlockChanged(LevelAccessor level, BlockPos pos) {
        if (level instanceof ServerLevel sl) {
            heart(sl.getServer()).filter(h -> h.level() == sl && h.pos().closerThan(pos, RING_REACH))
                    .ifPresent(h -> h.be().invalidate());
        }
    }

    static void clear() {
        ShrineState.clear();
        BlessingIndex.clear();
        lastSync = null;
        warnedUnknownRing = false;
    }

    // --- Data and Ages ------------------------------------------------------------

    /** The world's unlocked Ages. */
    public static Set<AgeId> unlocked(MinecraftServer server) {
        return AgeService.state(server).snapshot().unlocked();
    }

    /** The shrine data of the last reload. */
    public static ShrineData data() {
        return ShrineDataLoader.current();
    }

    public static MutableComponent msg(String key, Object... args) {
        return Component.translatable(key, args);
    }

    /** An Age's name. */
    public static Component ageName(AgeId age) {
        return Component.translatable("vellelio.age." + age.id() + ".name");
    }

    /** The multiblock of ring {@code ring}. */
    public static ResourceLocation ringId(int ring) {
        return ResourceLocation.fromNamespaceAndPath("vellelio", "shrine/ring_" + ring);
    }

    /** The offering item tier {@code tier} wants, if it names a registered item. */
    static Optional<Item> offering(int tier) {
        return data().offeringFor(tier)
                .map(ResourceLocation::tryParse)
                .flatMap(BuiltInRegistries.ITEM::getOptional)
                .filter(i -> i != Items.AIR);
    }

    /**
     * Grants an Age the way the shrine does: the player's ProgressiveStages stage, then the world's
     * Age, its short ceremony and the Age swap. False when ProgressiveStages refuses the stage.
     */
    public static boolean grantTo(ServerPlayer player, AgeId age, StageCause cause) {
        StageId id = StageId.of(age.id());
        if (!ProgressiveStagesAPI.hasStage(player, id)
                && !ProgressiveStagesAPI.grantStage(player, id, cause)
                && !ProgressiveStagesAPI.hasStage(player, id)) {
            return false;
        }
        reach(player.server, age, "granted to " + player.getGameProfile().getName());
        return true;
    }

    /** The world reaches the Age: its state, the short ceremony, the Age swap and the players' Age status. */
    private static void reach(MinecraftServer server, AgeId age, String why) {
        if (AgeService.set(server, age, true)) {
            VellelioCore.LOGGER.info("Shrine: {} is reached ({})", age.id(), why);
            CeremonyService.ageReached(server, age);
            AgeService.swap(server, age.id() + " " + why);
            ImmersionService.broadcast(server);
            refreshState(server);
        }
    }

    // --- The heart ------------------------------------------------------------------

    /** The world's heart, if it is loaded. */
    public static Optional<Heart> heart(MinecraftServer server) {
        Optional<GlobalPos> gp = ShrineSavedData.get(server).heart();
        if (gp.isEmpty()) return Optional.empty();
        ServerLevel level = server.getLevel(gp.get().dimension());
        BlockPos pos = gp.get().pos();
        if (level == null || !level.isLoaded(pos)) return Optional.empty();
        return level.getBlockEntity(pos) instanceof ShrineHeartBlockEntity be
                ? Optional.of(new Heart(level, pos, be)) : Optional.empty();
    }

    /** True iff the heart at this position is the world's heart. */
    static boolean isWorldHeart(ServerLevel level, BlockPos pos) {
        return ShrineSavedData.get(level.getServer()).heart()
                .filter(g -> g.dimension() == level.dimension() && g.pos().equals(pos))
                .isPresent();
    }

    /** A heart was placed: it becomes the world's heart. */
    static void onHeartPlaced(ServerLevel level, BlockPos pos) {
        ShrineSavedData sd = ShrineSavedData.get(level.getServer());
        GlobalPos gp = GlobalPos.of(level.dimension(), pos.immutable());
        Optional<GlobalPos> old = sd.heart();
        if (sd.setHeart(gp)) {
            sd.setIntact(false);
            VellelioCore.LOGGER.info("Shrine heart placed at {}{}", gp, old.map(o -> " (was " + o + ")").orElse(""));
        }
        if (level.getBlockEntity(pos) instanceof ShrineHeartBlockEntity be) be.invalidate();
        refreshState(level.getServer());
    }

    /** A heart came to life in a loaded level: it is the world's heart if there is none yet. */
    static void onHeartLoaded(ServerLevel level, BlockPos pos, ShrineHeartBlockEntity be) {
        be.invalidate();
        ShrineSavedData sd = ShrineSavedData.get(level.getServer());
        if (sd.heart().isEmpty() && sd.setHeart(GlobalPos.of(level.dimension(), pos.immutable()))) {
            VellelioCore.LOGGER.info("Shrine heart at {} {} registered on load", level.dimension().location(), pos);
        }
    }

    /** The world's heart is gone: the shrine has none until another is placed. */
    static void onHeartRemoved(ServerLevel level, BlockPos pos) {
        if (!isWorldHeart(level, pos)) return;
        ShrineSavedData sd = ShrineSavedData.get(level.getServer());
        sd.setHeart(null);
        sd.setIntact(false);
        VellelioCore.LOGGER.warn("Shrine heart at {} {} was removed", level.dimension().location(), pos);
        BlessingIndex.markDirty();
        refreshState(level.getServer());
    }

    /** A plinth is gone: a relic recorded on it is forgotten. */
    static void onPlinthRemoved(ServerLevel level, BlockPos pos) {
        ShrineSavedData sd = ShrineSavedData.get(level.getServer());
        if (sd.heart().filter(g -> g.dimension() == level.dimension()).isPresent() && sd.removeRelic(pos)) {
            VellelioCore.LOGGER.warn("Shrine: the plinth at {} holding a relic was removed", pos);
        }
    }

    /** Heart tick: check the rings when told to or on the timer, draw energy, count the prayer. */
    static void tick(ServerLevel level, BlockPos pos, BlockState state, ShrineHeartBlockEntity be) {
        if (!isWorldHeart(level, pos)) return; // another heart is the world's: this one sleeps
        long now = level.getGameTime();
        if (be.validationDue || now >= be.nextValidation) validate(level, pos, be);
        if (now % DRAW_INTERVAL == 0) draw(level, pos, be);
        tickPrayer(level, pos, be, now);
    }

    /**
     * Checks every ring; the shrine is intact while the rings of all awakened tiers stand. Brings the
     * saved flag, the heart's block state and the mirror in line.
     */
    static void validate(ServerLevel level, BlockPos pos, ShrineHeartBlockEntity be) {
        be.validationDue = false;
        be.nextValidation = level.getGameTime() + VALIDATE_INTERVAL;
        for (int r = 0; r < RINGS; r++) {
            ShrineMultiblocks.RingCheck c = ShrineMultiblocks.check(level, pos, ringId(r));
            if (!c.known() && !warnedUnknownRing) {
                warnedUnknownRing = true;
                VellelioCore.LOGGER.error("Shrine: multiblock {} is not loaded; that ring can never stand", ringId(r));
            }
            be.rings[r] = c.valid() ? c.rotation() : null;
        }
        MinecraftServer s = level.getServer();
        int awakened = ShrineRules.awakened(unlocked(s));
        Optional<Integer> fallen = firstIncompleteRing(be).filter(r -> r < awakened);
        boolean intact = fallen.isEmpty();
        if (ShrineSavedData.get(s).setIntact(intact)) {
            BlessingIndex.markDirty();
            VellelioCore.LOGGER.info("Shrine heart at {} {}", pos,
                    intact ? "stands whole again" : "is broken: ring " + fallen.get() + " has fallen");
        }
        BlockState st = level.getBlockState(pos);
        boolean lit = intact && awakened > 0;
        if (st.is(ShrineRegistry.SHRINE_HEART.get())
                && (st.getValue(ShrineHeartBlock.LIT) != lit || st.getValue(ShrineHeartBlock.AWAKENED) != awakened)) {
            level.setBlock(pos, st.setValue(ShrineHeartBlock.LIT, lit).setValue(ShrineHeartBlock.AWAKENED, awakened), 3);
        }
        refreshState(s);
    }

    /** The lowest ring that does not stand, as last checked. */
    public static Optional<Integer> firstIncompleteRing(ShrineHeartBlockEntity be) {
        for (int r = 0; r < RINGS; r++) {
            if (be.rings[r] == null) return Optional.of(r);
        }
        return Optional.empty();
    }

    /** Sends the ghost of a ring to the player. */
    public static void sendPreview(ServerPlayer player, Heart h, int ring) {
        ShrineMultiblocks.RingCheck c = ShrineMultiblocks.check(h.level(), h.pos(), ringId(ring));
        if (!c.known()) return;
        PacketDistributor.sendToPlayer(player,
                new ShrinePreviewPayload(ringId(ring), h.pos().immutable(), c.bestRotation().ordinal(), false));
    }

    /** The line naming a fallen ring and how much of it is missing. */
    public static Component ruinsMessage(ServerLevel level, Heart h, int ring) {
        ShrineMultiblocks.RingCheck c = ShrineMultiblocks.check(level, h.pos(), ringId(ring));
        if (!c.known()) return msg("vellelio.shrine.ruins.unknown", Numbers.words(ring + 1));
        return msg("vellelio.shrine.ruins", Numbers.words(ring + 1), Numbers.words(Math.max(0, c.total() - c.matched())));
    }

    // --- Energy ----------------------------------------------------------------------

    /** FE held by the energy storages at these positions. */
    public static long storedEnergy(ServerLevel level, List<BlockPos> cells) {
        long total = 0;
        for (BlockPos p : cells) {
            if (!level.isLoaded(p)) continue;
            IEnergyStorage e = level.getCapability(Capabilities.EnergyStorage.BLOCK, p, null);
            if (e != null) total += e.getEnergyStored();
        }
        return total;
    }

    /** The ring whose cells a draw slot draws from: the tier's own, the last for the Gathering. */
    static int ringOf(String slot) {
        return slot.startsWith("tier_") ? Integer.parseInt(slot.substring("tier_".length())) : RINGS - 1;
    }

    /** Draws FE for the current slot from the cells of its charge rites, up to what the slot needs. */
    static void draw(ServerLevel level, BlockPos pos, ShrineHeartBlockEntity be) {
        Optional<String> slot = ShrineProof.drawSlot(level.getServer());
        if (slot.isEmpty()) return;
        if (!slot.get().equals(be.drawnFor)) {
            be.drawnFor = slot.get(); // a new bucket starts empty
            be.drawn = 0;
            be.setChanged();
        }
        long left = ShrineProof.drawNeed(slot.get()) - be.drawn;
        int ring = ringOf(slot.get());
        Rotation rot = be.rings[ring];
        if (left <= 0 || rot == null) return;
        for (ShrineTier.Rite rite : ShrineProof.drawRites(slot.get())) {
            for (BlockPos p : ShrineMultiblocks.positions(level, pos, ringId(ring), rot, rite.key())) {
                if (left <= 0) return;
                IEnergyStorage e = level.isLoaded(p) ? level.getCapability(Capabilities.EnergyStorage.BLOCK, p, null) : null;
                if (e == null || !e.canExtract()) continue;
                int got = e.extractEnergy((int) Math.min(Integer.MAX_VALUE, left), false);
                if (got > 0) {
                    be.drawn += got;
                    left -= got;
                    be.setChanged();
                }
            }
        }
    }

    /** The drawn energy is used up by {@code what}. */
    static void spendDrawn(ShrineHeartBlockEntity be, String what) {
        if (be.drawn > 0) {
            VellelioCore.LOGGER.info("Shrine: {} FE drawn for {} spent by {}", be.drawn, be.drawnFor, what);
        }
        be.drawn = 0;
        be.setChanged();
    }

    // --- Offerings and rites ---------------------------------------------------------

    /** A plinth near the heart holding the item as a plain offering. */
    static Optional<OfferingPlinthBlockEntity> offeringPlinth(Heart h, Item item) {
        BlockPos c = h.pos();
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-PLINTH_REACH_XZ, -PLINTH_REACH_Y, -PLINTH_REACH_XZ),
                c.offset(PLINTH_REACH_XZ, PLINTH_REACH_Y, PLINTH_REACH_XZ))) {
            if (h.level().isLoaded(p) && h.level().getBlockEntity(p) instanceof OfferingPlinthBlockEntity pb
                    && !pb.isRelic() && pb.item().is(item)) {
                return Optional.of(pb);
            }
        }
        return Optional.empty();
    }

    /** Why a plinth refuses this item: only the current tier's offering is laid; empty when it is. */
    static Optional<Component> offeringRefusal(MinecraftServer s, ItemStack stack) {
        Optional<Integer> tier = ShrineRules.currentTier(unlocked(s));
        if (tier.isEmpty()) return Optional.of(msg("vellelio.shrine.sleeping"));
        Optional<Item> item = offering(tier.get());
        if (item.isEmpty()) return Optional.of(msg("vellelio.shrine.offering.unknown"));
        return stack.is(item.get()) ? Optional.empty()
                : Optional.of(msg("vellelio.shrine.offering.wrong", new ItemStack(item.get()).getHoverName()));
    }

    /**
     * Why the heart will not (yet) hear the prayer: the first blocker as one line, or empty when
     * nothing blocks. {@code player} is the one asking (the tally is read for them), or null for the
     * finished prayer (the best member's tally counts).
     */
    static Optional<Component> refusal(Heart h, Rites rites, boolean sendPreview, @Nullable ServerPlayer player) {
        ServerLevel level = h.level();
        MinecraftServer s = level.getServer();
        if (!isWorldHeart(level, h.pos())) return Optional.of(msg("vellelio.shrine.sleeping"));
        if (ShrineGathering.pending(s)) return ShrineGathering.refusal(level, h, rites, sendPreview, player);
        Optional<Integer> tier = ShrineRules.currentTier(unlocked(s));
        if (tier.isEmpty()) {
            return Optional.of(msg(ShrineSavedData.get(s).gathered() ? "vellelio.shrine.gathered" : "vellelio.shrine.sleeping"));
        }
        int t = tier.get();
        Optional<Integer> ring = firstIncompleteRing(h.be()).filter(r -> r <= t);
        if (ring.isPresent()) {
            if (sendPreview && player != null) sendPreview(player, h, ring.get());
            return Optional.of(ruinsMessage(level, h, ring.get()));
        }
        if (ShrineConsecration.active(level, h.be())) return Optional.of(msg("vellelio.shrine.maintenance.no_prayer"));
        Optional<Item> item = offering(t);
        if (item.isEmpty()) return Optional.of(msg("vellelio.shrine.offering.unknown"));
        if (offeringPlinth(h, item.get()).isEmpty()) {
            return Optional.of(msg("vellelio.shrine.offering.wants", new ItemStack(item.get()).getHoverName()));
        }
        Optional<ShrineProof.Progress> proof = ShrineProof.progress(s, t, player);
        if (proof.isPresent() && !proof.get().met()) return Optional.of(ShrineProof.missingLine(proof.get()));
        if (rites == Rites.SKIP) return Optional.empty();
        long need = ShrineProof.drawNeed("tier_" + t);
        long drawn = ShrineProof.drawn(s, h.be());
        if (drawn < need) {
            return Optional.of(msg("vellelio.shrine.energy", ShrineProof.fmt(need), ShrineProof.fmt(drawn)));
        }
        for (ShrineTier.Rite rite : data().tier(t).map(ShrineTier::rites).orElse(List.of())) {
            if (rite.type() == ShrineTier.Rite.Type.ENERGY_CONSUME
                    || (rite.type() == ShrineTier.Rite.Type.PLAYERS_PRAYING && rites != Rites.ALL)
                    || riteDone(h, t, rite)) {
                continue;
            }
            Object arg = rite.type() == ShrineTier.Rite.Type.ENERGY ? ShrineProof.fmt(rite.amount()) : Numbers.words(rite.min());
            String key = rite.hint().isEmpty()
                    ? "vellelio.shrine.rite." + rite.type().name().toLowerCase(Locale.ROOT) : rite.hint();
            return Optional.of(msg(key, arg));
        }
        return Optional.empty();
    }

    /** Whether one rite of a tier is met; its cells are looked up in the tier's ring. */
    static boolean riteDone(Heart h, int ring, ShrineTier.Rite rite) {
        ServerLevel level = h.level();
        Rotation rot = h.be().rings[ring];
        return switch (rite.type()) {
            case BLOCKSTATE -> {
                if (rot == null) yield false;
                for (BlockPos p : ShrineMultiblocks.positions(level, h.pos(), ringId(ring), rot, rite.key())) {
                    if (!WayshrineService.hasProperty(level.getBlockState(p), rite.property(), rite.value())) yield false;
                }
                yield true;
            }
            case SKY -> level.isNight() && level.canSeeSky(h.pos().above()) && !level.isRaining();
            case PLAYERS_PRAYING -> level.getServer().getPlayerCount() < rite.min() || h.be().prayers.size() >= rite.min();
            case ENERGY -> rot != null && storedEnergy(level,
                    ShrineMultiblocks.positions(level, h.pos(), ringId(ring), rot, rite.key())) >= rite.amount();
            case ENERGY_CONSUME -> ShrineProof.drawn(level.getServer(), h.be()) >= rite.amount();
        };
    }

    // --- Prayer ------------------------------------------------------------------------

    /** A player prays at the heart: heard while nothing blocks, answered with the blocker when something does. */
    public static void pray(ServerLevel level, BlockPos pos, ServerPlayer player) {
        if (!(level.getBlockEntity(pos) instanceof ShrineHeartBlockEntity be)) return;
        if (!be.prayers.containsKey(player.getUUID())) {
            // First prayer of this player: refuse early and say why.
            if (isWorldHeart(level, pos)) validate(level, pos, be);
            boolean speak = throttle(be, level, player);
            Optional<Component> no = refusal(new Heart(level, pos.immutable(), be), Rites.NO_CHORUS, speak, player);
            if (no.isPresent()) {
                if (speak) {
                    player.displayClientMessage(no.get(), true);
                    level.playSound(null, pos, ShrineRegistry.REFUSED.get(), SoundSource.BLOCKS, 0.5F, 0.9F);
                }
                return;
            }
        }
        be.prayers.put(player.getUUID(), level.getGameTime()); // refreshes this player's prayer
    }

    /** Counts the players still praying in range; a full prayer with nothing blocking is answered. */
    private static void tickPrayer(ServerLevel level, BlockPos pos, ShrineHeartBlockEntity be, long now) {
        if (be.prayers.isEmpty() && be.prayerProgress == 0) return;
        List<ServerPlayer> praying = WayshrineService.praying(level, pos, be.prayers, now);
        int n = praying.size();
        int target = ShrineRules.prayerTarget(PRAYER_TICKS, MIN_PRAYER_TICKS, n);
        be.prayerProgress = ShrineRules.stepProgress(be.prayerProgress, n);
        be.setChanged();
        if (n == 0) return;
        if (now % 4 == 0) {
            String bar = ShrineRules.bar(be.prayerProgress, target, 20);
            Component c = n == 1 ? msg("vellelio.shrine.prayer.progress", bar)
                    : msg("vellelio.shrine.prayer.progress_many", Numbers.capitalized(n), bar);
            for (ServerPlayer p : praying) {
                p.displayClientMessage(c.copy().withStyle(ChatFormatting.GOLD), true);
            }
        }
        if (now % 3 == 0) {
            level.sendParticles(ParticleTypes.ENCHANT, pos.getX() + 0.5, pos.getY() + 1.4, pos.getZ() + 0.5,
                    3 * n, 0.8, 0.4, 0.8, 0.5);
        }
        if (be.prayerProgress < target) return;
        Heart h = new Heart(level, pos.immutable(), be);
        Optional<Component> no = refusal(h, Rites.ALL, false, null); // now the chorus counts too
        if (no.isPresent()) {
            // Something still blocks: the prayer starts over.
            be.prayerProgress = 0;
            be.prayers.clear();
            for (ServerPlayer p : praying) p.displayClientMessage(no.get(), true);
            return;
        }
        List<String> by = praying.stream().map(p -> p.getGameProfile().getName()).toList();
        if (ShrineGathering.pending(level.getServer())) {
            ShrineGathering.complete(h, by);
        } else {
            ShrineRules.currentTier(unlocked(level.getServer())).ifPresent(t -> awaken(h, t, praying));
        }
    }

    /**
     * Awakens tier {@code tier}: its offering becomes the tier's relic, the drawn energy is spent, the
     * praying players and the world reach the next Age, and the consecration begins.
     */
    static void awaken(Heart h, int tier, List<ServerPlayer> praying) {
        ServerLevel level = h.level();
        MinecraftServer s = level.getServer();
        ShrineHeartBlockEntity be = h.be();
        AgeId next = AgeId.all().get(AgeId.AGE_0.ordinal() + tier + 1);
        offering(tier).flatMap(i -> offeringPlinth(h, i)).ifPresent(pb -> {
            pb.enshrine(tier);
            ShrineSavedData.get(s).putRelic(new ShrineSavedData.Relic(pb.getBlockPos(), tier,
                    BuiltInRegistries.ITEM.getKey(pb.item().getItem()).toString(), false));
        });
        spendDrawn(be, "tier " + tier);
        be.prayerProgress = 0;
        be.prayers.clear();
        be.interacted.clear();
        be.awakeningUntil = level.getGameTime() + AWAKENING_TICKS;
        be.setChanged();
        List<String> by = new ArrayList<>();
        for (ServerPlayer p : praying) {
            AgeId refused = null;
            for (AgeId a : StageRules.agesToGrant(StageCommands.heldAges(p), next)) { // earlier Ages first
                if (!grantTo(p, a, StageCause.API)) {
                    refused = a;
                    break;
                }
            }
            if (refused == null) {
                by.add(p.getGameProfile().getName());
            } else {
                VellelioCore.LOGGER.warn("Shrine: ProgressiveStages refused {} for {}", refused.id(), p.getGameProfile().getName());
            }
        }
        reach(s, next, "by the shrine");
        level.sendParticles(ParticleTypes.END_ROD, h.pos().getX() + 0.5, h.pos().getY() + 1.5, h.pos().getZ() + 0.5,
                80, 0.8, 1.5, 0.8, 0.1);
        level.playSound(null, h.pos(), ShrineRegistry.ACCEPTED.get(), SoundSource.BLOCKS, 1.2F, 1.0F);
        Component line = msg("vellelio.shrine.awakened", ageName(next)).withStyle(ChatFormatting.GOLD);
        for (ServerPlayer p : s.getPlayerList().getPlayers()) p.sendSystemMessage(line);
        VellelioCore.LOGGER.info("Shrine: tier {} awakened (by {}); {} is reached", tier, by, next.id());
        ImmersionService.broadcast(s);
        be.invalidate();
        refreshState(s);
    }

    /** Gated per-player answers, so repeated clicks stay quiet. */
    private static boolean throttle(ShrineHeartBlockEntity be, ServerLevel level, ServerPlayer player) {
        Long last = be.interacted.get(player.getUUID());
        if (last != null && level.getGameTime() - last < MESSAGE_COOLDOWN) return false;
        be.interacted.put(player.getUUID(), level.getGameTime());
        return true;
    }

    // --- State and mirror ----------------------------------------------------------------

    /** Re-derives {@link ShrineState} and sends the clients' mirror when it changed. */
    static void refreshState(MinecraftServer s) {
        ShrineSavedData sd = ShrineSavedData.get(s);
        int awakened = ShrineRules.awakened(unlocked(s));
        ShrineState.Snapshot next = sd.heart()
                .map(g -> new ShrineState.Snapshot(g.dimension(), g.pos(), sd.intact(), awakened))
                .orElse(null);
        if (ShrineState.set(next)) BlessingIndex.markDirty();
        List<Integer> colors = new ArrayList<>();
        for (int t = 0; t < ShrineData.TIERS; t++) {
            colors.add(data().tier(t).map(x -> x.response().beamColor() & 0xFFFFFF).orElse(-1));
        }
        ShrineSyncPayload p = next == null
                ? new ShrineSyncPayload("", BlockPos.ZERO, false, List.copyOf(colors))
                : new ShrineSyncPayload(next.dimension().location().toString(), next.heart(), next.intact(), List.copyOf(colors));
        if (!p.equals(lastSync)) {
            lastSync = p;
            if (s.getPlayerList() != null && s.getPlayerList().getPlayerCount() > 0) {
                PacketDistributor.sendToAllPlayers(p);
            }
        }
    }
}
