// Stand-in for Minecraft's ServerLevel: a dimension on the server, with its blocks, entities, players and saved data.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * A level of the server. Each tick advances the clocks and the weather timers, ticks the entities and players
 * (dropping removed entities), runs the block entity tickers (asked of each block entity's {@link EntityBlock})
 * and counts inhabited time in chunks holding players.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager;
    private long seed;
    private BlockPos spawnPos = new BlockPos(0, 64, 0);
    private float spawnAngle;
    private int clearWeatherTime;
    private int weatherTime;
    /** The chunk each player was last in: the chunks around them load when it changes. */
    private final Map<UUID, Long> playerChunks = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
        this.chunkSource = new ServerChunkCache(this);
        this.structureManager = new StructureManager(this);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    /** The server's structure templates. */
    public StructureTemplateManager getStructureManager() {
        return server.getStructureManager();
    }

    /** The world seed (0 unless the host sets one). */
    @Override
    public long getSeed() {
        return seed;
    }

    /** Sets the world seed (the host's world options). */
    public void setSeed(long seed) {
        this.seed = seed;
    }

    public BlockPos getSharedSpawnPos() {
        return spawnPos;
    }

    public float getSharedSpawnAngle() {
        return spawnAngle;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        this.spawnPos = pos.immutable();
        this.spawnAngle = angle;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    /** Sets the weather: clear for {@code clearTime} ticks, or rain (and thunder) for {@code weatherTime} ticks. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.weatherTime = weatherTime;
        setRainLevel(raining ? 1.0F : 0.0F);
        setThunderLevel(thundering ? 1.0F : 0.0F);
    }

    /** Every entity of the level, players included. */
    public Iterable<Entity> getAllEntities() {
        return allEntities();
    }

    /** Whether entities at the position tick (always, in the stand-in). */
    public boolean isPositionEntityTicking(BlockPos pos) {
        return true;
    }

    /** Whether the entities of a chunk are loaded (always, in the stand-in). */
    public boolean areEntitiesLoaded(long chunkPos) {
        return true;
    }

    /** Forces a chunk loaded or releases it; whether that changed anything. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean add) {
        LongSet forced = chunkSource.forcedChunks();
        long key = ChunkPos.asLong(chunkX, chunkZ);
        boolean changed = add ? !forced.contains(key) : forced.contains(key);
        chunkSource.updateChunkForced(new ChunkPos(chunkX, chunkZ), add);
        return changed;
    }

    public LongSet getForcedChunks() {
        return LongSet.of(chunkSource.forcedChunks().toLongArray());
    }

    int loadedChunkCount() {
        return knownChunks().size();
    }

    /** Sends particles to players in range; the count of players reached (nothing is drawn). */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        int reached = 0;
        for (ServerPlayer p : players) {
            if (sendParticles(p, particle, false, x, y, z, count, dx, dy, dz, speed)) {
                reached++;
            }
        }
        return reached;
    }

    /** Sends particles to one player when in range (32 blocks, 512 when forced); whether it was sent. */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean force, double x, double y,
                                                             double z, int count, double dx, double dy, double dz, double speed) {
        if (player.level() != this) {
            return false;
        }
        double range = force ? 512.0 : 32.0;
        return player.distanceToSqr(x, y, z) < range * range;
    }

    /** One game tick of the level. */
    public void tick() {
        gameTime++;
        if (!dimensionType().hasFixedTime()) {
            dayTime++;
        }
        tickWeather();
        chunkSource.tick();
        for (Entity e : allEntities()) {
            if (!e.isRemoved() && e.level() == this) {
                e.tick();
            }
        }
        dropRemovedEntities();
        for (BlockEntity be : blockEntities()) {
            if (!be.isRemoved() && be.getLevel() == this) {
                tickBlockEntity(be);
            }
        }
        for (ServerPlayer p : players) {
            loadAround(p);
            LevelChunk chunk = getChunkAt(p.blockPosition());
            chunk.setInhabitedTime(chunk.getInhabitedTime() + 1);
        }
    }

    /**
     * Loads the chunks within the server's view distance (10) of a player who joined or moved to another chunk, as the
     * chunk map does.
     */
    public void loadAround(ServerPlayer p) {
        ChunkPos at = new ChunkPos(p.blockPosition());
        if (!Long.valueOf(at.toLong()).equals(playerChunks.put(p.getUUID(), at.toLong()))) {
            for (int dx = -10; dx <= 10; dx++) {
                for (int dz = -10; dz <= 10; dz++) {
                    getChunk(at.x + dx, at.z + dz);
                }
            }
        }
    }

    private void tickWeather() {
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
        } else if (weatherTime > 0 && --weatherTime == 0) {
            setRainLevel(0.0F);
            setThunderLevel(0.0F);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T be) {
        BlockPos pos = be.getBlockPos();
        BlockState state = getBlockState(pos);
        if (state.getBlock() instanceof EntityBlock eb && be.getType().isValid(state)) {
            BlockEntityTicker<T> ticker = eb.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType());
            if (ticker != null) {
                ticker.tick(this, pos, state, be);
            }
        }
    }

    /** Writes the level's data. */
    public void save() {
        dataStorage.save();
    }
}
