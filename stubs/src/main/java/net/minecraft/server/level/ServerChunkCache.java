// Stand-in for Minecraft's ServerChunkCache: a server level's chunks, tickets and generator.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * The chunks of a server level. Every chunk is loaded (the level is a flat store); tickets and forced chunks are
 * kept so what the code asks about them is answered, and timed tickets expire.
 */
public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final LongSet forced = new LongOpenHashSet();
    private final List<Ticket<?>> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.generator = new ChunkGenerator() {
            @Override
            public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState random) {
                return level.getHeight(type, x, z);
            }

            @Override
            public int getSeaLevel() {
                return level.getSeaLevel();
            }

            @Override
            public int getMinY() {
                return level.getMinBuildHeight();
            }
        };
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** The loaded chunk, or null (never null here: every chunk is loaded). */
    @Nullable
    public LevelChunk getChunkNow(int x, int z) {
        return level.getChunk(x, z);
    }

    @Nullable
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require) {
        return level.getChunk(x, z);
    }

    @Nullable
    public LevelChunk getChunk(int x, int z, boolean require) {
        return level.getChunk(x, z);
    }

    public boolean hasChunk(int x, int z) {
        return true;
    }

    /** The number of chunks asked for so far. */
    public int getLoadedChunksCount() {
        return level.loadedChunkCount();
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    /** The generator's noise state for the level's current seed. */
    public RandomState randomState() {
        return new RandomState(level.getSeed());
    }

    /** The seed and structure sets for the level's current seed. */
    public ChunkGeneratorStructureState getGeneratorState() {
        return new ChunkGeneratorStructureState(level.getSeed(), level.registryAccess());
    }

    /** Adds a ticket around the chunk (the radius is kept but every chunk is loaded anyway). */
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        tickets.add(new Ticket<>(type, pos.toLong(), radius, value, level.getGameTime()));
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        tickets.removeIf(t -> t.type == type && t.chunk == pos.toLong() && t.radius == radius
                && (t.value == null ? value == null : t.value.equals(value)));
    }

    /** Whether any ticket is held on the chunk. */
    public boolean hasTicket(ChunkPos pos) {
        long key = pos.toLong();
        return forced.contains(key) || tickets.stream().anyMatch(t -> t.chunk == key);
    }

    /** Forces a chunk loaded or lets it go. */
    public void updateChunkForced(ChunkPos pos, boolean add) {
        if (add) {
            forced.add(pos.toLong());
        } else {
            forced.remove(pos.toLong());
        }
    }

    LongSet forcedChunks() {
        return forced;
    }

    /** Tells players' clients a block changed (the stand-in has no clients). */
    public void blockChanged(BlockPos pos) {
    }

    /** Drops expired timed tickets. */
    void tick() {
        long now = level.getGameTime();
        for (Iterator<Ticket<?>> it = tickets.iterator(); it.hasNext();) {
            Ticket<?> t = it.next();
            if (t.type.timeout() > 0 && now - t.created >= t.type.timeout()) {
                it.remove();
            }
        }
    }

    /** Saves the chunks (nothing is kept on disk by the stand-in). */
    public void save(boolean flush) {
    }

    private record Ticket<T>(TicketType<T> type, long chunk, int radius, T value, long created) {
    }
}
