package dev.vellelio.core.compat.progressivestages;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pending map behind the sync coalescer: later puts for the same key replace earlier ones in place,
 * and keys come out in first-put order.
 * Generic over key and payload so the coalescing rule itself can be driven without a world.
 * Not thread-safe.
 */
public final class SyncBatch<K, V> {

	private final LinkedHashMap<K, V> pending = new LinkedHashMap<>();
	private int requests;

	/**
	 * Takes a key's pending sync; a key already present keeps its original position, so only the payload moves.
	 * Every call counts as a request.
	 */
	public void add(K key, V value) {
		// requests counts calls, not keys. Three adds for A and one for B give requests 4 and size
		// 2.
		pending.put(key, value);
		requests++;
	}

	/** Drops a key's pending sync; returns true when one was pending. */
	public boolean supersede(K key) {
		// requests is not reduced. A later add for the same key lands at the end of the order, not
		// in its old place.
		return pending.remove(key) != null;
	}

	public boolean isEmpty() {
		return pending.isEmpty();
	}

	public int size() {
		return pending.size();
	}

	public int requests() {
		return requests;
	}

	/** Hands over the pending syncs in order plus how many requests were made, and starts empty again. */
	public Drained<K, V> drain() {
		List<Map.Entry<K, V>> syncs = new ArrayList<>(pending.size());
		for (Map.Entry<K, V> e : pending.entrySet()) {
			// Entries are copied because the map's own entries are invalid after clear().
			syncs.add(new AbstractMap.SimpleImmutableEntry<>(e));
		}
		Drained<K, V> d = new Drained<>(List.copyOf(syncs), requests);
		pending.clear();
		requests = 0;
		return d;
	}

	public record Drained<K, V>(List<Map.Entry<K, V>> syncs, int requests) {}
}
