package dev.vellelio.core.anchor;

import dev.vellelio.core.shrine.BlessingIndex;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

// Registers the anchor's blessing provider and its server tick and shutdown listeners.
public final class AnchorEvents {
	private AnchorEvents() {}

	/**
	 * The tick runs on every server post-tick. clear on stop keeps anchor state from carrying into
	 * a later server in the same process.
	 */
	public static void register(IEventBus bus) {
		BlessingIndex.registerProvider(AnchorService::sources);
		bus.addListener((ServerTickEvent.Post e) -> AnchorService.tick(e.getServer()));
		bus.addListener((ServerStoppedEvent e) -> AnchorService.clear());
	}
}
