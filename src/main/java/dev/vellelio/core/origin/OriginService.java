package dev.vellelio.core.origin;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.ark.ArkRegistry;
import dev.vellelio.core.ark.ArkService;
import dev.vellelio.core.boss.BossRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The Origin's level and fight state, and its arena: when The Origin is first made, the
 * grand arena of {@link GrandArenaPlan} is built and the nine island plinths are set.
 */
public final class OriginService {
    /** The arena version this code builds: the grand arena with nine island plinths. */
    public static final int ARENA_VERSION = 3;
    /** Half the width of an island's starting ground around its top. */
    private static final int ISLAND_GROUND = 2;
    /** Set once the echo and relic displays failed to set up (no DisplayAccessor mixin applied). */
    private static boolean displaysFailed;

    private OriginService() {}

    public static void register(IEventBus bus) {
        bus.addListener(OriginService::onServerStarted);
        bus.addListener(OriginService::onServerTick);
    }

    /**
     * The Gathering of Ages at {@code heart} leads to The Origin: every player online is sent to
     * the arrival, the Gathering is posted (the boss wakes, scaled to the party), then a summon
     * is asked for.
     */
    public static void gather(MinecraftServer server, GlobalPos heart) {
        ServerLevel level = level(server);
        if (level == null) {
            VellelioCore.LOGGER.warn("The Origin is not loaded; the Gathering at {} leads nowhere", heart);
            return;
        }
        List<ServerPlayer> party = List.copyOf(server.getPlayerList().getPlayers());
        party.forEach(OriginAccess::send);
        NeoForge.EVENT_BUS.post(new OriginEvent.Gathering(level, OriginArena.ALTAR, party,
                OriginSavedData.get(server).countGathering()));
        summon(level);
    }

    /** Asks for the boss over the altar; the answer is "summoned" or why not. */
    public static String summon(ServerLevel level) {
        OriginEvent.SummonBoss ask = NeoForge.EVENT_BUS.post(new OriginEvent.SummonBoss(level, OriginArena.ALTAR));
        String answer = !ask.answered() ? "nobody answered" : ask.refusal() == null ? "summoned" : ask.refusal();
        VellelioCore.LOGGER.info("The Origin: a summon over the altar: {}", answer);
        return answer;
    }

    /** Once a step the echoes and relics are reconciled, while The Origin is loaded. */
    private static void onServerTick(ServerTickEvent.Post event) {
        ServerLevel level = level(event.getServer());
        if (level == null || displaysFailed || event.getServer().getTickCount() % OriginEchoes.STEP_TICKS != 0) return;
        try {
            OriginEchoes.tick(level);
            OriginRelics.tick(level);
        } catch (ClassCastException e) {
            // Their displays are set up through the DisplayAccessor mixin.
            displaysFailed = true;
            VellelioCore.LOGGER.warn("The Origin: no echoes or relics, the DisplayAccessor mixin is not applied: {}", e.toString());
        }
    }

    /** The Origin's level, or null when it is not loaded. */
    @Nullable
    public static ServerLevel level(MinecraftServer server) {
        return server.getLevel(OriginRegistry.ORIGIN);
    }

    /** True while a Primordial fight runs: a living Primordial over the arena. */
    public static boolean fightActive(ServerLevel level) {
        AABB arena = new AABB(OriginArena.ALTAR).inflate(OriginArena.radius() + 48.0);
        return !level.getEntities(BossRegistry.PRIMORDIAL.get(), arena, LivingEntity::isAlive).isEmpty();
    }

    private static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        OriginSavedData sd = OriginSavedData.get(server);
        OriginArena.use(OriginLayout.decide(sd.layout(), sd.arenaVersion()));
        ServerLevel level = level(server);
        if (level != null && sd.arenaVersion() <= 0 && OriginArena.layout() == OriginLayout.GRAND) {
            build(level, sd);
        }
    }

    /** Builds the grand arena and the island plinths, and records the arena as built. */
    static void build(ServerLevel level, OriginSavedData sd) {
        long t0 = System.nanoTime();
        Map<String, BlockState> palette = new HashMap<>();
        Map<Long, String> cells = GrandArenaPlan.cells();
        for (Map.Entry<Long, String> e : cells.entrySet()) {
            long k = e.getKey();
            BlockPos p = new BlockPos(GrandArenaPlan.unpackX(k), GrandArenaPlan.unpackY(k), GrandArenaPlan.unpackZ(k));
            level.setBlock(p, palette.computeIfAbsent(e.getValue(), OriginService::block), Block.UPDATE_CLIENTS);
        }
        BlockPos[] plinths = new BlockPos[9];
        for (int i = 0; i < 9; i++) {
            BlockPos top = OriginArena.islandTop(i);
            for (int dx = -ISLAND_GROUND; dx <= ISLAND_GROUND; dx++) {
                for (int dz = -ISLAND_GROUND; dz <= ISLAND_GROUND; dz++) {
                    level.setBlock(top.offset(dx, 0, dz), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
            plinths[i] = top.above();
            level.setBlock(plinths[i], ArkRegistry.ARK_PLINTH.get().defaultBlockState(), Block.UPDATE_ALL);
        }
        ArkService.recordPlinths(level.getServer(), plinths);
        sd.arenaBuilt(ARENA_VERSION, OriginLayout.GRAND);
        VellelioCore.LOGGER.info("The Origin: grand arena v{} built ({} blocks, nine island plinths) in {} ms",
                ARENA_VERSION, cells.size(), (System.nanoTime() - t0) / 1_000_000L);
    }

    /** The block of a plan key: the key's kind decides, its age suffix does not. */
    static BlockState block(String key) {
        int cut = key.lastIndexOf('_');
        String kind = cut > 0 && key.substring(cut + 1).chars().allMatch(Character::isDigit) ? key.substring(0, cut) : key;
        return switch (kind) {
            case "arena_altar" -> OriginRegistry.ARENA_ALTAR.get().defaultBlockState();
            case "lantern" -> Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState();
            case "lamp" -> Blocks.SEA_LANTERN.defaultBlockState();
            case "dais" -> Blocks.QUARTZ_BLOCK.defaultBlockState();
            case "brick" -> Blocks.STONE_BRICKS.defaultBlockState();
            case "trim" -> Blocks.CHISELED_STONE_BRICKS.defaultBlockState();
            case "pillar" -> Blocks.QUARTZ_PILLAR.defaultBlockState();
            case "metal" -> Blocks.GOLD_BLOCK.defaultBlockState();
            case "glass" -> Blocks.GLASS.defaultBlockState();
            case "stone" -> Blocks.SMOOTH_STONE.defaultBlockState();
            default -> Blocks.STONE.defaultBlockState(); // rock
        };
    }
}
