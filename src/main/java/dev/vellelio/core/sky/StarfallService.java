/*
 * Runs the overworld's starfalls from NeoForge events: old craters found in newly generated
 * chunks, and live falls rolled during the dark hours that streak, impact and are then carved.
 * New-chunk loads push candidate chunk keys onto a queue that the server tick drains a few at a
 * time. The tick also rolls the night, fires streaks and impacts, and drives CraterCarver. Every
 * crater becomes a site in SkySavedData registered with DeferredSites under KIND, whose ready
 * handler re-checks the ground, moves or burns the site, or starts the carve. Carved sites get
 * Immersive Engineering veins once the automation age is unlocked. All per-run state lives in
 * static fields that are emptied when the server stops.
 */
package dev.vellelio.core.sky;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.age.AgeSnapshot;
import dev.vellelio.core.compat.ftbchunks.Claims;
import dev.vellelio.core.compat.ie.StarfallVeins;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.immersion.AgeStatus;
import dev.vellelio.core.net.StarfallStreakPayload;
import dev.vellelio.core.shrine.Blessings;
import dev.vellelio.core.shrine.ShrineSavedData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Starfalls in the overworld. Old craters are discovered as new chunks generate; live
 * ones are rolled at night, streak across the sky, impact, and are then carved by
 * {@link CraterCarver} once their chunks are loaded. All of it runs from the server tick.
 */
public final class StarfallService {

    /**
     * Key under which craters are registered with DeferredSites, so their chunk-ready callbacks
     * are routed to ready.
     */
    public static final String KIND = "starfall";
    /**
     * Chunk ticket used by carveNow to force a crater's chunks loaded; tickets of this type expire
     * after 400 ticks and are ordered by packed chunk position.
     */
    public static final TicketType<ChunkPos> TICKET = TicketType.create("vellelio_starfall",
            Comparator.comparingLong(ChunkPos::toLong), 400);

    /** Queued new chunks examined for old craters per server tick. */
    private static final int OLD_PER_TICK = 4;

    /** When off, the nightly roll and old-crater discovery never fire on their own, so
     *  {@link #rollNight} and {@link #oldCrater} can be driven directly. */
    private static volatile boolean naturalEvents = true;

    /** Sky isles, however many mods provide them. */
    @FunctionalInterface
    public interface IsleProbe {
        /**
         * Returns true when the column at block x, z belongs to a sky isle; both site selection
         * and baseCheck refuse such columns.
         */
        boolean inside(ServerLevel level, int x, int z);
    }

    /**
     * Copy-on-write so probes can be added or removed while a tick is iterating the list.
     */
    private static final List<IsleProbe> ISLE_PROBES = new CopyOnWriteArrayList<>();
    /**
     * Packed chunk keys whose new chunk holds an old-crater centre; filled by chunk-load events
     * and drained by oldCraterStep, with a concurrent queue letting both sides touch it without
     * extra locking.
     */
    private static final ConcurrentLinkedQueue<Long> NEW_CHUNKS = new ConcurrentLinkedQueue<>();
    /**
     * Ids of live sites whose streak has already been sent, so each streak goes out once; the
     * entry is removed at impact.
     */
    private static final Set<Long> STREAKED = new HashSet<>();

    /**
     * Shared source for the night roll, the landing time and the choice of anchor player.
     */
    private static final Random RNG = new Random();

    private StarfallService() {
    }

    /**
     * Probes are stored as given; adding the same probe twice makes it run twice.
     */
    public static void registerIsleProbe(IsleProbe probe) {
        ISLE_PROBES.add(probe);
    }

    /**
     * Removes one matching entry, so a probe added twice needs two calls.
     */
    public static void unregisterIsleProbe(IsleProbe probe) {
        ISLE_PROBES.remove(probe);
    }

    /** Enables or disables the natural nightly roll and old-crater discovery. */
    public static void setNaturalEvents(boolean on) {
        // Volatile so a change made off the server thread is seen by the next tick.
        naturalEvents = on;
    }

    /**
     * Hooks the data-pack loader, chunk loads, the tick and server start and stop onto the bus,
     * and routes DeferredSites readiness for KIND to ready.
     */
    public static void register(IEventBus bus) {
        bus.addListener((AddReloadListenerEvent e) -> e.addListener(new StarfallDataLoader()));
        bus.addListener(StarfallService::onChunkLoad);
        bus.addListener(StarfallService::onServerTick);
        bus.addListener(StarfallService::onServerStarted);
        bus.addListener(StarfallService::onServerStopped);

        // Binds ready as the callback for every site registered under KIND.
        DeferredSites.handler(KIND, StarfallService::ready);
    }

    // --- discovery ---

    private static void onChunkLoad(ChunkEvent.Load event) {
        // DeferredSites sees every chunk load, including old or non-overworld chunks that are
        // filtered out just below.
        DeferredSites.onChunkLoad(event);
        // Only freshly generated overworld chunks are candidates, and only while natural events,
        // starfalls and old craters are all switched on.
        if (!event.isNewChunk()
                || !naturalEvents
                || !(event.getLevel() instanceof ServerLevel level)
                || level.dimension() != Level.OVERWORLD
                || !ServerConfig.starfallEnabled() || !ServerConfig.starfallOldCraters()) {
            return;
        }
        StarfallData data = StarfallDataLoader.current();
        // An invalid data set or a zero chance means no old craters at all.
        if (!data.valid() || data.oldCraterChance() <= 0.0) return;

        // The crater for a region is derived from the seed, so the same region always gives the
        // same centre whichever chunk asks.
        ChunkPos cp = event.getChunk().getPos();
        int size = ServerConfig.starfallOldCraterRegion();
        Optional<int[]> found = StarfallRules.oldCrater(level.getSeed(),
                StarfallRules.region(cp.getMinBlockX(), size), StarfallRules.region(cp.getMinBlockZ(), size),
                size, data.oldCraterChance());
        // Flag a chunk only if the crater centre actually falls inside it.
        if (found.isPresent() && found.get()[0] >> 4 == cp.x && found.get()[1] >> 4 == cp.z) {
            // Only the key is queued here; the rules and site checks run later in oldCraterStep,
            // at most OLD_PER_TICK per tick.
            NEW_CHUNKS.add(cp.toLong());
        }
    }

    /**
     * Deferred registrations and the carver's queue are static and emptied on stop, so saved open
     * craters must be registered again on each start.
     */
    private static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        SkySavedData data = SkySavedData.get(server);
        // Re-register every open crater that is waiting to be carved.
        int n = 0;
        for (StarfallSite site : data.sites()) {
            // Live sites that have not impacted are skipped; impactStep registers them when they
            // land.
            if (site.open() && (site.impacted || site.origin == StarfallSite.Origin.OLD)) {
                DeferredSites.register(Level.OVERWORLD, KIND, site.id,
                        site.chunks(CraterCarver.plan(site).reach()));
                n++;
            }
        }
        if (n > 0) VellelioCore.LOGGER.info("Starfall: {} craters wait for their chunks", n);
        // A full pass re-ensures a vein for every carved site, including those already marked as
        // having one.
        reconcileVeins(server, true);
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        // Clears all static state so a later server in the same process starts without the
        // previous world's sites or queue.
        DeferredSites.clear();
        CraterCarver.clear();
        NEW_CHUNKS.clear();
        STREAKED.clear();
    }

    // --- the ticks ---

    private static void onServerTick(ServerTickEvent.Post event) {
        // Deferred sites tick first, so any site made ready there is handled before this tick's
        // roll, impacts and carving.
        MinecraftServer server = event.getServer();
        DeferredSites.tick(server);

        ServerLevel level = server.overworld();
        SkySavedData data = SkySavedData.get(server);
        // Runs even with natural events off, so queued chunks keep draining; oldCraterStep
        // discards them in that case.
        oldCraterStep(level, data);
        if (naturalEvents && ServerConfig.starfallEnabled()) nightStep(level, data);
        impactStep(level, data);
        // The per-tick block budget comes from config and bounds how much carving happens each
        // tick.
        CraterCarver.tick(level, data, ServerConfig.starfallCarveBlocksPerTick());

        // Every 200 game ticks, a light pass adds veins only for carved sites not yet marked as
        // having one.
        if (level.getGameTime() % 200L == 0L) reconcileVeins(server, false);
    }

    /** The age the save has currently reached. */
    public static AgeId currentAge(MinecraftServer server) {
        // The reached age is derived from the save's age snapshot and selects the night's data
        // entry.
        AgeSnapshot snap = AgeService.state(server).snapshot();
        return AgeStatus.current(snap);
    }

    /** One roll per night, during the dark hours. */
    private static void nightStep(ServerLevel level, SkySavedData data) {
        // Day time 37,500 gives day 1 and time of day 13,500, inside the 13,000 to 20,000 dark
        // window.
        long worldTime = level.getDayTime();
        long day = Math.floorDiv(worldTime, 24_000L);
        long timeOfDay = Math.floorMod(worldTime, 24_000L);
        // lastRollDay makes the roll happen once per day; requestTonight resets it to -1 to allow
        // a second roll.
        if (timeOfDay < 13_000L || timeOfDay >= 20_000L || data.lastRollDay() == day) return;
        // Set before rolling, so a night refused for rain or an empty server is spent and not
        // retried until the next day.
        data.setLastRollDay(day);
        rollNight(level, data, timeOfDay);
    }

    /** One night's roll. Returns the pending site when an event is born, empty on
     *  no age entry, rain, an empty server, the pending cap, a missed roll or no free site. */
    public static Optional<StarfallSite> rollNight(ServerLevel level, SkySavedData data, long timeOfDay) {
        // The checks run in order: an age entry, clear weather, at least one online player, then
        // room under the pending cap.
        MinecraftServer server = level.getServer();
        StarfallData td = StarfallDataLoader.current();
        Optional<StarfallData.AgeEntry> entry = td.entryFor(currentAge(server));
        if (entry.isEmpty()) return Optional.empty();

        // Rain, an empty server or the cap returns without touching nightsSinceFall, so such
        // nights add nothing toward pity.
        if (level.isRaining()) return Optional.empty();
        if (server.getPlayerList().getPlayerCount() == 0) return Optional.empty();
        if (data.openCount() >= ServerConfig.starfallMaxPending()) return Optional.empty();

        StarfallData.AgeEntry e = entry.get();
        // The roll weighs the guaranteed flag, the last metal against this entry's metal, and the
        // pity count against pityNights, besides the entry's chance.
        StarfallRules.Reason why = StarfallRules.roll(data.guaranteedTonight(),
                data.lastMetal(), e.metal(), data.nightsSinceFall(), td.pityNights(),
                e.chance(), RNG.nextDouble());
        if (why == StarfallRules.Reason.NONE) {
            // A missed roll leaves the guaranteed flag as it is and counts one more night toward
            // pity.
            data.setNightsSinceFall(data.nightsSinceFall() + 1);
            return Optional.empty();
        }

        Optional<int[]> col = chooseSite(level, e.minDistance(), e.maxDistance(), RNG);
        if (col.isEmpty()) {
            // No acceptable site: the event does not happen and the streak keeps building.
            data.setNightsSinceFall(data.nightsSinceFall() + 1);
            VellelioCore.LOGGER.info("Starfall: a {} night ({}) found no free site", e.metal(), why);
            return Optional.empty();
        }

        // Landing time is drawn from 14,000 to 22,000 inclusive; from 13,500 a target of 14,000
        // gives a 500 tick delay.
        int target = 14_000 + RNG.nextInt(8_001);
        // The 140 tick floor keeps impact in the future; late at night, 19,900 with target 14,000
        // gives -5,900, raised to 140, still past the 120 tick streak lead.
        long delay = Math.max(140, target - timeOfDay);
        StarfallSite site = plan(level, data, col.get()[0], col.get()[1], e.metal(),
                e.size(), level.getGameTime() + delay, false);
        // Pity, last metal and the guarantee reset only when a site is actually planned.
        data.setNightsSinceFall(0);
        data.setLastMetal(e.metal());
        data.setGuaranteedTonight(false);
        VellelioCore.LOGGER.info("Starfall: {} ({}) falls in {} ticks at {}, {}", site, why, delay, site.x, site.z);
        return Optional.of(site);
    }

    /** Records a live arrival with its own seed from position and landing time and its
     *  own cooling clock. */
    public static StarfallSite plan(ServerLevel level, SkySavedData data, int x, int z,
                                    String metal, String size, long impactTime, boolean forced) {
        // x 1, z 2, impactTime 100 give (1 << 32) ^ 2 ^ 100 = 0x100000066 before mixing, so the
        // same column at another time gets another seed.
        long seed = StarfallRules.mix(level.getSeed(), (((long) x) << 32) ^ (z & 0xFFFFFFFFL) ^ impactTime);
        StarfallSite site = data.newSite(x, z, metal, size, StarfallSite.Origin.LIVE, seed);
        site.impactTime = impactTime;
        // The core cools a fixed configured span after the landing time, not after the carve.
        site.coolsAt = impactTime + ServerConfig.starfallCoolTicks();
        // A forced site skips baseCheck in ready and is carved wherever it lands.
        site.forced = forced;
        data.setDirty();
        return site;
    }

    /** Makes the next night's fall certain; re-arms tonight's roll if it already happened. */
    public static void requestTonight(MinecraftServer server) {
        SkySavedData data = SkySavedData.get(server);
        // The flag stays set until rollNight plans a site, so it carries over nights where rain or
        // no free site stops the fall.
        data.setGuaranteedTonight(true);
        long worldTime = server.overworld().getDayTime();
        long timeOfDay = Math.floorMod(worldTime, 24_000L);
        // Only a roll already taken today inside the dark window is undone; outside it the flag
        // waits for the next night.
        if (timeOfDay >= 13_000L && timeOfDay < 20_000L && data.lastRollDay() == Math.floorDiv(worldTime, 24_000L)) {
            // With -1 the day check in nightStep fails, so the next tick in the window rolls
            // again.
            data.setLastRollDay(-1L);
        }
    }

    // --- site selection ---

    /** A free {x,z} around an anchor: the shrine heart if it is in the overworld,
     *  otherwise a random player. The exclusion zones live in {@link #limits}. */
    public static Optional<int[]> chooseSite(ServerLevel level, int min, int max, Random rng) {
        MinecraftServer server = level.getServer();
        Optional<GlobalPos> heart = ShrineSavedData.get(server).heart()
                .filter(h -> h.dimension() == Level.OVERWORLD);
        int[] anchor;
        if (heart.isPresent()) {
            anchor = new int[]{heart.get().pos().getX(), heart.get().pos().getZ()};
        } else {
            List<ServerPlayer> players = level.players();
            // With no overworld players and no heart there is no anchor and no site, even if
            // players are online elsewhere.
            if (players.isEmpty()) return Optional.empty();
            ServerPlayer p = players.get(rng.nextInt(players.size()));
            anchor = new int[]{p.getBlockX(), p.getBlockZ()};
        }
        // The rules search the min to max ring around the anchor, rejecting candidates by the
        // shared limits and the world view.
        return StarfallRules.chooseSite(anchor[0], anchor[1], min, max, limits(level), view(level), rng);
    }

    /**
     * Gathers the exclusion zones: the shrine heart, the shrine clearance, the spawn points and
     * their clearance, and the claim margin.
     */
    public static StarfallRules.Limits limits(ServerLevel level) {
        MinecraftServer server = level.getServer();
        Optional<int[]> heart = ShrineSavedData.get(server).heart()
                .filter(h -> h.dimension() == Level.OVERWORLD)
                .map(h -> new int[]{h.pos().getX(), h.pos().getZ()});
        // Keep clear of the shrine: at least the sanctuary radius plus a margin.
        int clearance = Math.max(ServerConfig.starfallShrineClearance(),
                Blessings.sanctuaryRadius(server) + 64);
        List<int[]> spawns = new ArrayList<>();
        BlockPos ws = level.getSharedSpawnPos();
        // The world spawn always counts; the overworld respawn point of each online player is
        // added after it.
        spawns.add(new int[]{ws.getX(), ws.getZ()});
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            BlockPos r = p.getRespawnPosition();
            if (r != null && p.getRespawnDimension() == Level.OVERWORLD) spawns.add(new int[]{r.getX(), r.getZ()});
        }
        // A margin of -1 is passed when FTB Chunks is absent.
        int margin = ModList.get().isLoaded("ftbchunks") ? ServerConfig.starfallClaimMarginChunks() : -1;
        return new StarfallRules.Limits(heart, clearance, spawns, ServerConfig.starfallSpawnClearance(), margin);
    }

    public static StarfallRules.WorldView view(ServerLevel level) {
        // Adapts the live level to the queries the pure rules need, so StarfallRules stays free of
        // world access.
        return new StarfallRules.WorldView() {
            @Override
            public boolean noImpactBiome(int x, int z) {
                // Biome sampled at sea level.
                return level.getNoiseBiome(x >> 2, level.getSeaLevel() >> 2, z >> 2).is(SkyTags.NO_IMPACT);
            }

            @Override
            public boolean claimedNear(int x, int z, int marginChunks) {
                // Without FTB Chunks nothing counts as claimed.
                return ModList.get().isLoaded("ftbchunks") && Claims.claimedNear(Level.OVERWORLD, x, z, marginChunks);
            }

            @Override
            public boolean insideIsle(int x, int z) {
                // Any single probe claiming the column makes it an isle.
                for (IsleProbe p : ISLE_PROBES) if (p.inside(level, x, z)) return true;
                return false;
            }
        };
    }

    // --- the impact ---

    private static void impactStep(ServerLevel level, SkySavedData data) {
        // Only live, pending sites that have not impacted are considered; impact sets impacted, so
        // each site impacts once.
        long now = level.getGameTime();
        for (StarfallSite site : data.sites()) {
            if (site.origin != StarfallSite.Origin.LIVE || site.impacted
                    || site.state != StarfallSite.State.PENDING) continue;
            // The streak starts 120 ticks early; Set.add returning false stops it from being sent
            // again on later ticks.
            if (now >= site.impactTime - 120L && STREAKED.add(site.id)) streak(level, site);
            // After a lag spike both conditions can hold on one tick, so the streak is sent just
            // before the impact.
            if (now >= site.impactTime) impact(level, data, site);
        }
    }

    /**
     * Uses real ground only if the centre chunk is already loaded, never loading it; otherwise sea
     * level stands in for the height.
     */
    private static int targetY(ServerLevel level, int x, int z) {
        return level.getChunkSource().getChunkNow(x >> 4, z >> 4) != null
                ? CraterCarver.groundY(level, x, z) : level.getSeaLevel();
    }

    private static void streak(ServerLevel level, StarfallSite site) {
        BlockPos target = new BlockPos(site.x, targetY(level, site.x, site.z), site.z);
        // floorMod keeps the bearing in 0 to 359 even for a negative seed, and the same site
        // always streaks at the same angle.
        float angle = Math.floorMod(site.seed, 360L);
        for (ServerPlayer p : level.players()) {
            // Horizontal distance only, since the player's own Y is used for the target point.
            double dist = Math.sqrt(p.distanceToSqr(site.x + 0.5, p.getY(), site.z + 0.5));
            PacketDistributor.sendToPlayer(p, new StarfallStreakPayload(angle, target, site.impactTime,
                    site.metal, dist <= 256.0D), new CustomPacketPayload[0]);
            p.displayClientMessage(Component.translatable("vellelio.starfall.bearing."
                    + StarfallRules.bearing(p.getX(), p.getZ(), site.x + 0.5, site.z + 0.5)), true);
        }
    }

    /** The moment of impact: burst, smoke and a near sound for players within range, and
     *  a distant sound for everyone. The crater is then queued for carving. */
    static void impact(ServerLevel level, SkySavedData data, StarfallSite site) {
        // Dropping the id lets STREAKED stay small; impacted now keeps impactStep from selecting
        // this site again.
        STREAKED.remove(site.id);
        site.impacted = true;
        data.setDirty();
        // Computed once for all players, from loaded ground or sea level.
        int y = targetY(level, site.x, site.z);

        final Holder<SoundEvent> distant = SkyRegistry.STARFALL_DISTANT;
        final Holder<SoundEvent> near = SkyRegistry.STARFALL_IMPACT;
        for (ServerPlayer p : level.players()) {
            double dx = site.x + 0.5 - p.getX(), dz = site.z + 0.5 - p.getZ();
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Only players within 256 blocks horizontally see the burst and smoke and hear the
            // near sound at the crater.
            if (dist <= 256.0) {
                level.sendParticles(p, ParticleTypes.EXPLOSION_EMITTER, true,
                        site.x + 0.5, y + 1.5, site.z + 0.5, 2, 1.0, 0.5, 1.0, 0.0);
                level.sendParticles(p, ParticleTypes.LARGE_SMOKE, true,
                        site.x + 0.5, y + 2.0, site.z + 0.5, 40, 2.0, 1.5, 2.0, 0.05);
                p.connection.send(new ClientboundSoundPacket(near, SoundSource.AMBIENT,
                        site.x + 0.5, y + 1.0, site.z + 0.5, 6.0F, 0.8F, level.random.nextLong()));
            }
            // The distant sound is played 16 blocks from the player in the crater's
            // direction, with a volume that depends on the real distance.
            double len = Math.max(1.0, dist);
            double sx = p.getX() + dx / len * 16.0, sz = p.getZ() + dz / len * 16.0;
            p.connection.send(new ClientboundSoundPacket(distant, SoundSource.AMBIENT,
                    sx, p.getY() + 8.0, sz, StarfallRules.distantVolume(dist), 0.7F, level.random.nextLong()));
        }
        // Registering the carve plan's chunk footprint lets ready fire once all those chunks are
        // loaded.
        DeferredSites.register(Level.OVERWORLD, KIND, site.id, site.chunks(CraterCarver.plan(site).reach()));
    }

    // --- deferred site execution ---

    /** A crater's ready handler: resume a carve in progress, otherwise re-validate the
     *  ground, moving the site or burning it up if it is refused, and start the carve. */
    public static void ready(ServerLevel level, long id) {
        SkySavedData data = SkySavedData.get(level.getServer());
        Optional<StarfallSite> found = data.site(id);
        // A missing or closed site has nothing left to do, so its registration is dropped.
        if (found.isEmpty() || !found.get().open()) {
            DeferredSites.unregister(Level.OVERWORLD, KIND, id);
            return;
        }
        StarfallSite site = found.get();
        // A carve already under way is resumed without re-checking the ground.
        if (site.state == StarfallSite.State.CARVING) {
            CraterCarver.activate(site.id);
            return;
        }
        // A live site not yet impacted is ignored here and stays registered.
        if (site.origin == StarfallSite.Origin.LIVE && !site.impacted) return;

        // Forced sites pass without a check; a null cause means the ground is accepted.
        String why = site.forced ? null : baseCheck(level, site);
        if (why == null) {
            begin(level, data, site);
            return;
        }
        // Moves go 1, 2 and 3; a refusal after the third move burns the site, so the ground is
        // checked at most four times.
        if (site.moves >= 3) {
            burn(data, site, why);
            return;
        }
        // The move target comes from the site's own seed and the move number.
        int[] to = StarfallRules.moveTarget(site.x, site.z, site.seed, site.moves + 1);
        VellelioCore.LOGGER.info("Starfall: {} moves ({}) to {}, {}", site, why, to[0], to[1]);
        site.x = to[0];
        site.z = to[1];
        site.moves++;
        data.setDirty();
        // The carver entry is forgotten before the site is registered at its new chunks.
        CraterCarver.forget(site.id);
        DeferredSites.register(Level.OVERWORLD, KIND, site.id, site.chunks(CraterCarver.plan(site).reach()));
    }

    /** After three moves the site burns up, and the next clear night is guaranteed a fall. */
    private static void burn(SkySavedData data, StarfallSite site, String why) {
        // BURNED ends the site without a crater; the guarantee makes a later night's roll certain.
        site.state = StarfallSite.State.BURNED;
        data.setGuaranteedTonight(true);
        data.setDirty();
        DeferredSites.unregister(Level.OVERWORLD, KIND, site.id);
        CraterCarver.forget(site.id);
        VellelioCore.LOGGER.info("Starfall: {} burned up ({}); the next clear night falls for sure", site, why);
    }

    /** Fixes the surface height and the core position, then starts the carver. */
    static void begin(ServerLevel level, SkySavedData data, StarfallSite site) {
        CraterPlan plan = CraterCarver.plan(site);
        // The surface height is fixed here, once, so the carve and the core position share one
        // reference height.
        site.centreY = CraterCarver.groundY(level, site.x, site.z);
        // The plan's final operation gives the core's offset from the centre column, so the plan
        // must hold at least one operation.
        CraterPlan.Op core = plan.ops().get(plan.ops().size() - 1);
        site.core = new BlockPos(site.x + core.dx(), site.centreY + core.dy(), site.z + core.dz());
        site.state = StarfallSite.State.CARVING;
        // The cursor restarts at the first operation of the plan.
        site.cursor = 0;
        // Indexing the core position in the saved data happens before the carver starts.
        data.indexCore(site);
        data.setDirty();
        CraterCarver.activate(site.id);
    }

    /** The carver finished: mark the crater carved, start the core's cooling clock if
     *  its block entity is present, and add the ore vein. */
    static void finished(ServerLevel level, SkySavedData data, StarfallSite site) {
        site.state = StarfallSite.State.CARVED;
        data.setDirty();
        DeferredSites.unregister(Level.OVERWORLD, KIND, site.id);
        CraterCarver.forget(site.id);
        // The cooling clock is handed over only when a core block entity stands at the recorded
        // position.
        if (site.core != null && level.getBlockEntity(site.core) instanceof StarfallCoreBlockEntity be) {
            be.setCooling(site.id, site.coolsAt);
        }
        VellelioCore.LOGGER.info("Starfall: crater {} carved, core at {}", site,
                site.core == null ? "-" : site.core.toShortString());
        // The vein is added at once if Immersive Engineering is loaded and the automation age is
        // unlocked; otherwise the reconcile passes pick it up later.
        veinFor(level.getServer(), site);
    }

    // --- ground checks ---

    /** The check on the real impact ground. Returns the refusal cause, or {@code null}
     *  when the site is clean. */
    public static String baseCheck(ServerLevel level, StarfallSite site) {
        // reach bounds the square of columns scanned; radius bounds the circular bowl inside it.
        CraterPlan plan = CraterCarver.plan(site);
        int reach = plan.reach();
        int r = plan.radius();
        int inhabited = ServerConfig.starfallInhabitedTicks();

        // Moved sites must pass the site-selection rules again.
        if (site.moves > 0) {
            // Only moved sites are re-checked against the selection rules.
            String moved = StarfallRules.reject(site.x, site.z, limits(level), view(level));
            if (moved != null) return moved;
        }

        for (long c : site.chunks(reach)) {
            LevelChunk chunk = level.getChunkSource().getChunkNow(ChunkPos.getX(c), ChunkPos.getZ(c));
            // Any chunk of the footprint not loaded refuses the site, which then moves.
            if (chunk == null) return "unloaded";
            // A chunk whose inhabited time exceeds the configured limit refuses the site.
            if (chunk.getInhabitedTime() > inhabited) return "inhabited";
            for (BlockEntity be : chunk.getBlockEntities().values()) {
                BlockPos p = be.getBlockPos();
                // Block entities in the footprint chunks but outside the reach square are ignored.
                if (Math.abs(p.getX() - site.x) > reach || Math.abs(p.getZ() - site.z) > reach) continue;
                // Naturally generated block entities do not refuse a site.
                if (natural(be)) continue;
                // The refusal names the registry key of the offending block.
                return "block entity " + BuiltInRegistries.BLOCK.getKey(be.getBlockState().getBlock());
            }
        }

        for (IsleProbe probe : ISLE_PROBES) if (probe.inside(level, site.x, site.z)) return "isle";

        // Player blocks are searched in one band from 8 below to 16 above the centre's ground,
        // whatever the height of each column.
        int centre = CraterCarver.groundY(level, site.x, site.z);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int fluid = 0, bowl = 0;
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                int x = site.x + dx, z = site.z + dz;
                boolean inBowl = dx * dx + dz * dz <= r * r;
                if (inBowl) {
                    bowl++;
                    // The top block of each bowl column must not be isle body.
                    BlockState top = level.getBlockState(p.set(x,
                            level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1, z));
                    if (top.is(SkyTags.ISLE_BODY)) return "isle";
                    int g = CraterCarver.groundY(level, x, z);
                    // A bowl column counts as wet if its ground block or the block just above
                    // holds fluid.
                    if (!level.getFluidState(p.set(x, g + 1, z)).isEmpty()
                            || !level.getFluidState(p.set(x, g, z)).isEmpty()) fluid++;
                }
                for (int y = centre - 8; y <= centre + 16; y++) {
                    if (level.getBlockState(p.set(x, y, z)).is(SkyTags.PLAYER_BLOCKS)) {
                        return "player block at " + x + "," + y + "," + z;
                    }
                }
            }
        }
        // More than a fifth wet refuses: with 100 bowl columns, 21 wet gives 105 > 100, while 20
        // gives exactly 100 and passes.
        if (bowl > 0 && fluid * 5 > bowl) return "fluid";
        return null;
    }

    /** Natural: tagged as a natural block entity, or a container that still has a loot table. */
    public static boolean natural(BlockEntity be) {
        // Either condition is enough; a container whose loot table has been cleared no longer
        // counts.
        return be.getBlockState().is(SkyTags.NATURAL_BLOCK_ENTITIES)
                || be instanceof RandomizableContainerBlockEntity c && c.getLootTable() != null;
    }

    // --- old craters ---

    private static void oldCraterStep(ServerLevel level, SkySavedData data) {
        // Each of the up to four polls consumes an entry even if it is then skipped, so at most
        // four chunks are handled per tick.
        for (int i = 0; i < OLD_PER_TICK; i++) {
            Long c = NEW_CHUNKS.poll();
            if (c == null) return;
            // Switch checks are repeated, so chunks queued before a feature was turned off are
            // dropped rather than made into craters.
            if (!naturalEvents || !ServerConfig.starfallEnabled() || !ServerConfig.starfallOldCraters()) continue;
            StarfallData td = StarfallDataLoader.current();
            if (!td.valid() || td.oldCraterChance() <= 0.0) continue;

            int size = ServerConfig.starfallOldCraterRegion();
            int cx = ChunkPos.getX(c), cz = ChunkPos.getZ(c);
            // The region and crater are recomputed from the seed, giving the same centre that
            // onChunkLoad found.
            int rx = StarfallRules.region(cx << 4, size), rz = StarfallRules.region(cz << 4, size);
            Optional<int[]> found = StarfallRules.oldCrater(level.getSeed(), rx, rz, size, td.oldCraterChance());
            if (found.isEmpty() || found.get()[0] >> 4 != cx || found.get()[1] >> 4 != cz) continue;
            int x = found.get()[0], z = found.get()[1];
            // A rejected site is skipped without recording anything.
            if (StarfallRules.reject(x, z, limits(level), view(level)) != null) continue;
            oldCrater(level, data, x, z, false);
        }
    }

    /** Registers one old crater; it is carved once its chunks are loaded. */
    public static StarfallSite oldCrater(ServerLevel level, SkySavedData data, int x, int z, boolean forced) {
        // No time is mixed in, unlike live sites, so the same column always gets the same seed.
        long seed = StarfallRules.mix(level.getSeed(), (((long) x) << 32) ^ (z & 0xFFFFFFFFL));
        // Old craters are always meteoric iron of the old size.
        StarfallSite site = data.newSite(x, z, "meteoric_iron", "old", StarfallSite.Origin.OLD, seed);
        // A cooling time of 0 means the core is cool from the start.
        site.coolsAt = 0L;
        site.forced = forced;
        data.setDirty();
        // Registered right away; the carve waits until DeferredSites reports all of its chunks
        // loaded.
        DeferredSites.register(Level.OVERWORLD, KIND, site.id, site.chunks(CraterCarver.plan(site).reach()));
        VellelioCore.LOGGER.debug("Starfall: old crater {} registered", site);
        return site;
    }

    // --- Immersive Engineering veins ---

    /** Whether the configured automation age has been unlocked. */
    public static boolean automationOpen(MinecraftServer server) {
        Optional<AgeId> age = ServerConfig.starfallAutomationAge();
        // Without a configured automation age, veins are never added.
        return age.isPresent() && AgeService.state(server).snapshot().isUnlocked(age.get());
    }

    /**
     * Returns how many veins were actually added; with full, sites already marked are passed to
     * ensure again.
     */
    public static int reconcileVeins(MinecraftServer server, boolean full) {
        if (!ModList.get().isLoaded("immersiveengineering")) return 0;
        if (!automationOpen(server)) return 0;
        int added = 0;
        for (StarfallSite site : SkySavedData.get(server).sites()) {
            // Only carved sites get a vein.
            if (site.state != StarfallSite.State.CARVED || (site.veinAdded && !full)) continue;
            added += veinFor(server, site) ? 1 : 0;
        }
        return added;
    }

    private static boolean veinFor(MinecraftServer server, StarfallSite site) {
        if (!ModList.get().isLoaded("immersiveengineering")) return false;
        if (!automationOpen(server)) return false;
        StarfallData td = StarfallDataLoader.current();
        String mix = td.metal(site.metal).map(StarfallData.Metal::mix)
                .orElse("starsteel".equals(site.metal) ? "vellelio:mineral/starfall" : "vellelio:mineral/meteoric");
        // The vein reaches 8 blocks past the crater radius; a size missing from the data uses the
        // carver's fallback size.
        int radius = td.size(site.size).orElseGet(() -> CraterCarver.fallbackSize(site.size)).radius() + 8;
        boolean added = StarfallVeins.ensure(site.x, site.z, ResourceLocation.parse(mix), radius);
        // The site is marked even when ensure reports nothing added, so the light pass skips it
        // later.
        if (!site.veinAdded) {
            site.veinAdded = true;
            SkySavedData.get(server).setDirty();
        }
        return added;
    }

    // --- direct control ---

    /** Impacts the site if it has not yet, raises a region ticket around it and queues
     *  it for carving. */
    public static boolean carveNow(ServerLevel level, long id) {
        SkySavedData data = SkySavedData.get(level.getServer());
        Optional<StarfallSite> found = data.site(id);
        // Closed or unknown sites return false with no change.
        if (found.isEmpty() || !found.get().open()) return false;
        StarfallSite site = found.get();
        // A pending live site impacts immediately, with sounds and registration, before being
        // carved.
        if (site.origin == StarfallSite.Origin.LIVE && !site.impacted) impact(level, data, site);

        int reach = CraterCarver.plan(site).reach();
        ChunkPos centre = new ChunkPos(site.x >> 4, site.z >> 4);
        // Reach 40 gives (40 + 15) >> 4 = 3 chunks, plus 2, a ticket distance of 5 around the
        // centre chunk.
        level.getChunkSource().addRegionTicket(TICKET, centre, 2 + ((reach + 15) >> 4), centre);
        // Registering again after impact points the site at the same chunk footprint.
        DeferredSites.register(Level.OVERWORLD, KIND, site.id, site.chunks(reach));
        return true;
    }

    /** Resets or clears the site's cooling clock and updates a loaded core immediately. */
    public static boolean setHot(ServerLevel level, long id, boolean hot) {
        SkySavedData data = SkySavedData.get(level.getServer());
        Optional<StarfallSite> found = data.site(id);
        if (found.isEmpty()) return false;
        StarfallSite site = found.get();
        long now = level.getGameTime();
        // Hot sets a fresh full cooling span from now; not hot sets cooling to now, so the core
        // counts as cool.
        site.coolsAt = hot ? now + ServerConfig.starfallCoolTicks() : now;
        data.setDirty();
        // Only a loaded core block entity is updated at once; otherwise the saved clock is used
        // when the core is next handed its cooling.
        if (site.core != null && level.isLoaded(site.core)
                && level.getBlockEntity(site.core) instanceof StarfallCoreBlockEntity be) {
            be.setCooling(site.id, site.coolsAt);
            // check makes the block entity act on the new clock at once instead of waiting.
            be.check();
        }
        return true;
    }
}
