package dev.vellelio.core.compat.progressivestages;

import com.enviouse.progressivestages.common.api.StageId;
import com.enviouse.progressivestages.common.network.NetworkHandler;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.config.ServerConfig;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Defers ProgressiveStages stage syncs to one sync per player per tick.
 * Later requests for the same player replace the pending stage set; the batch is flushed at the end of the
 * server tick. Switched by {@code ServerConfig.syncCoalesce()}, or by an override.
 */
public final class StageSyncCoalescer {

	/**
	 * Touched only from the server thread, because defer refuses other threads.
	 */
	private static final SyncBatch<UUID, Set<StageId>> BATCH =
			new SyncBatch<>();
	private static boolean flushing;
	private static Boolean override;

	private static long requestedTotal;
	private static long sentTotal;
	private static long lastFlushNanos;

	private StageSyncCoalescer() {}

	public static boolean enabled() {
		// A pinned false wins over config just as a pinned true does.
		return override != null ? override : ServerConfig.syncCoalesce();
	}

	/** Pins the switch to the given value; {@code null} clears back to config. */
	public static void overrideEnabled(Boolean value) {
		override = value;
	}

	/**
	 * Returns whether the stage sync for the player is held for the end-of-tick flush instead of sent now.
	 * Never held during a flush, for a null player or off the server thread. Inside a
	 * {@code LockSyncDedupe} scope any pending sync for the player is dropped and the send goes through.
	 */
	public static boolean defer(ServerPlayer player, Set<StageId> stages) {
		// The flushing check comes first so the flush's own sends go out at once. A false here
		// means the caller sends immediately.
		if (flushing || player == null || !player.server.isSameThread()) return false;
		// The scope check comes before enabled(), so a pending entry is dropped even when
		// coalescing has been switched off since it was queued.
		if (LockSyncDedupe.inScope(player)) {
			BATCH.supersede(player.getUUID());
			return false;
		}
		if (!enabled()) return false;
		// requestedTotal counts only deferred requests.
		BATCH.add(player.getUUID(), stages);
		requestedTotal++;
		return true;
	}

	public static void onServerTick(ServerTickEvent.Post event) {
		flush(event.getServer());
	}

	/** Drops anything still pending when the server stops. */
	public static void onServerStopped(ServerStoppedEvent event) {
		// Discards the pending syncs unsent and clears a flag left set by an interrupted flush.
		BATCH.drain();
		flushing = false;
	}

	/** Sends one stage sync per player, skipping any who left since their request, and times the flush. */
	public static void flush(MinecraftServer server) {
		// An empty map with a non-zero request count happens when supersede removed every entry.
		// It is still drained so the count resets.
		if ((BATCH.isEmpty() && BATCH.requests() == 0) || flushing) return;
		SyncBatch.Drained<UUID, Set<StageId>> d = BATCH.drain();
		long t0 = System.nanoTime();
		int sent = 0;
		int gone = 0;
		// Sends made by the flush itself are not deferred again.
		flushing = true;
		try {
			for (Map.Entry<UUID, Set<StageId>> e : d.syncs()) {
				ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
				// Players who left are counted as gone and are neither sent to nor counted in
				// sentTotal.
				if (p == null || p.hasDisconnected()) {
					gone++;
					continue;
				}
				try {
					NetworkHandler.sendStageSync(p, e.getValue());
					sent++;
				} catch (RuntimeException ex) {
					// One player's send breaking must not discard the rest of the batch.
					VellelioCore.LOGGER.error("Deferred ProgressiveStages stage sync to {} failed",
							p.getGameProfile().getName(), ex);
				}
			}
		} finally {
			flushing = false;
		}
		sentTotal += sent;
		lastFlushNanos = System.nanoTime() - t0;
		// Only log at info when requests were actually merged.
		if (d.requests() > d.syncs().size()) {
			VellelioCore.LOGGER.info("ProgressiveStages stage syncs coalesced: {} request(s) sent as {} sync(s)"
							+ " in {} ms{} (sync.coalesce)",
					d.requests(), sent, lastFlushNanos / 1_000_000L,
					gone > 0 ? "; " + gone + " player(s) left before the end of the tick" : "");
		} else if (gone > 0) {
			VellelioCore.LOGGER.debug("Deferred ProgressiveStages stage sync dropped: {} player(s) left before"
					+ " the end of the tick", gone);
		}
	}

	public static long requested() {
		return requestedTotal;
	}

	public static long sent() {
		return sentTotal;
	}

	public static double lastFlushMillis() {
		return lastFlushNanos / 1_000_000.0;
	}
}
