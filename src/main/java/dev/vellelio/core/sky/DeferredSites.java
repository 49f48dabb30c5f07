package dev.vellelio.core.sky;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Holds sky work until every chunk it will touch is loaded, then hands it to the handler
 * registered for its kind.
 *
 * <p>{@link #register} indexes the full chunk footprint, so the load of any chunk a record
 * spans puts it back in the queue.</p>
 */
public final class DeferredSites {

	/** Ticks a queued record keeps being checked before it leaves the queue. */
	public static final int RETRY_TICKS = 200;
	/** Most records handed to their handlers per tick. */
	public static final int READY_PER_TICK = 4;

	/** Called on the server thread once every chunk the record covers is loaded. */
	@FunctionalInterface
	public interface Handler {
		void ready(ServerLevel level, long id);
	}

	/** Identifies a record by dimension, kind and id. */
	public record Key(ResourceKey<Level> dimension, String kind, long id) {
	}

	private static final Map<String, Handler> HANDLERS = new HashMap<>();
	/** Per dimension, chunk position to the records covering it. */
	private static final Map<ResourceKey<Level>, Long2ObjectMap<Set<Key>>> INDEX = new HashMap<>();
	/**
	 * Presence here is what makes a record registered. The array is the record's whole footprint.
	 */
	private static final Map<Key, long[]> CHUNKS = new HashMap<>();
	/** Queued records and the tick after which they stop being checked. */
	private static final Map<Key, Long> QUEUE = new LinkedHashMap<>();
	/**
	 * Counts tick() calls only, so deadlines are measured in calls, not game time.
	 */
	private static long tick;

	private DeferredSites() {
	}

	public static synchronized void handler(String kind, Handler handler) {
		HANDLERS.put(kind, handler);
	}

	/** Watch {@code chunks} for this record, replacing any earlier watch of the same record. */
	public static synchronized void register(ResourceKey<Level> dimension, String kind, long id, long[] chunks) {
		Key key = new Key(dimension, kind, id);
		// Removes the old footprint's index entries so a smaller new footprint leaves none behind.
		unregister(key);
		// Cloned so later changes by the caller do not alter the stored footprint.
		CHUNKS.put(key, chunks.clone());
		Long2ObjectMap<Set<Key>> idx = INDEX.computeIfAbsent(dimension, d -> new Long2ObjectOpenHashMap<>());
		for (long c : chunks) {
			idx.computeIfAbsent(c, k -> new HashSet<>()).add(key);
		}
		QUEUE.put(key, tick + RETRY_TICKS);
	}

	/** Forget a record. */
	public static synchronized void unregister(ResourceKey<Level> dimension, String kind, long id) {
		unregister(new Key(dimension, kind, id));
	}

	/**
	 * Caller holds the class lock.
	 */
	private static void unregister(Key key) {
		long[] chunks = CHUNKS.remove(key);
		QUEUE.remove(key);
		if (chunks == null)
			return;
		Long2ObjectMap<Set<Key>> idx = INDEX.get(key.dimension());
		if (idx == null)
			return;
		for (long c : chunks) {
			Set<Key> s = idx.get(c);
			// Empty sets are removed so the index only holds chunks that something watches.
			if (s != null && s.remove(key) && s.isEmpty())
				idx.remove(c);
		}
	}

	public static synchronized boolean registered(ResourceKey<Level> dimension, String kind, long id) {
		return CHUNKS.containsKey(new Key(dimension, kind, id));
	}

	/** True if the record is currently waiting in the queue. */
	public static synchronized boolean queued(ResourceKey<Level> dimension, String kind, long id) {
		return QUEUE.containsKey(new Key(dimension, kind, id));
	}

	/** Put a registered record back in the queue with a fresh {@link #RETRY_TICKS} deadline. */
	public static synchronized void requeue(ResourceKey<Level> dimension, String kind, long id) {
		Key key = new Key(dimension, kind, id);
		// A record that is not registered is not queued.
		if (CHUNKS.containsKey(key))
			QUEUE.put(key, tick + RETRY_TICKS);
	}

	/** Queue every record that covers the chunk that just loaded. */
	public static void onChunkLoad(ChunkEvent.Load event) {
		if (!(event.getLevel() instanceof ServerLevel level))
			return;
		long pos = event.getChunk().getPos().toLong();
		synchronized (DeferredSites.class) {
			Long2ObjectMap<Set<Key>> idx = INDEX.get(level.dimension());
			if (idx == null)
				return;
			Set<Key> keys = idx.get(pos);
			if (keys == null)
				return;
			for (Key k : keys) {
				// Re-putting an existing key only resets its deadline. LinkedHashMap keeps its
				// original queue position.
				QUEUE.put(k, tick + RETRY_TICKS);
			}
		}
	}

	/** True if every chunk is loaded right now. */
	public static boolean allLoaded(ServerLevel level, long[] chunks) {
		for (long c : chunks) {
			// getChunkNow does not load anything; it returns null for chunks not fully loaded.
			if (level.getChunkSource().getChunkNow(ChunkPos.getX(c), ChunkPos.getZ(c)) == null)
				return false;
		}
		return true;
	}

	/**
	 * Hand up to {@link #READY_PER_TICK} fully loaded records to their handlers; records past
	 * their deadline, unregistered, or in a missing level leave the queue. Call once a tick.
	 */
	public static void tick(MinecraftServer server) {
		List<Map.Entry<Key, long[]>> ready = new ArrayList<>();
		synchronized (DeferredSites.class) {
			tick += 1;
			if (QUEUE.isEmpty())
				return;
			Iterator<Map.Entry<Key, Long>> it = QUEUE.entrySet().iterator();
			// The scan stops at READY_PER_TICK hits, so entries beyond that are not checked or
			// expired on this tick.
			while (it.hasNext() && ready.size() < READY_PER_TICK) {
				Map.Entry<Key, Long> e = it.next();
				Key key = e.getKey();
				long[] chunks = CHUNKS.get(key);
				ServerLevel level = server.getLevel(key.dimension());
				if (chunks == null || level == null) {
					it.remove();
					continue;
				}
				if (allLoaded(level, chunks)) {
					// Leaves the queue but stays registered; a later chunk load or requeue() can
					// queue it again.
					it.remove();
					ready.add(Map.entry(key, chunks));
				} else if (e.getValue() < tick) {
					it.remove();
				}
			}
		}
		// Handlers run outside the lock.
		for (Map.Entry<Key, long[]> r : ready) {
			Handler h;
			synchronized (DeferredSites.class) {
				// With no handler for the kind, the record is skipped but stays registered.
				h = HANDLERS.get(r.getKey().kind());
			}
			ServerLevel level = server.getLevel(r.getKey().dimension());
			if (h != null && level != null)
				h.ready(level, r.getKey().id());
		}
	}

	/** Forget all records; handlers stay registered. */
	public static synchronized void clear() {
		// Handlers survive so a restart of the level can reuse them.
		INDEX.clear();
		CHUNKS.clear();
		QUEUE.clear();
	}

	public static synchronized int registeredCount() {
		return CHUNKS.size();
	}
}
