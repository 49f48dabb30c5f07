package dev.vellelio.core.compat.ponder;

import dev.architectury.event.EventActor;
import dev.architectury.event.EventResult;
import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.client.immersion.ClientAgeView;
import dev.vellelio.core.compat.ftbquests.FtbQuestsScreens;
import dev.ftb.mods.ftblibrary.ui.CustomClickEvent;

import net.createmod.catnip.gui.AbstractSimiScreen;
import net.createmod.catnip.gui.ScreenOpener;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

/**
 * Opens a Ponder scene from a quest.
 * A task or reward carries the click with the id {@code vellelio:ponder/<mod>/<item path>}.
 * Once the scene has been shown and closed, the quest book is opened again.
 */
public final class QuestPonderLink {

	public static final String PREFIX = "ponder/";

	private QuestPonderLink() {}

	static void register() {
		CustomClickEvent.EVENT.register((EventActor<CustomClickEvent>) QuestPonderLink::onClick);
		NeoForge.EVENT_BUS.addListener(QuestPonderLink::onTick);
	}

	/** Turns a {@code vellelio:ponder/<mod>/<item path>} click id into the registry id it names. */
	@Nullable
	public static ResourceLocation itemOf(ResourceLocation eventId) {
		if (!"vellelio".equals(eventId.getNamespace())
				|| !eventId.getPath().startsWith(PREFIX)) return null;
		String rest = eventId.getPath().substring(PREFIX.length());
		int cut = rest.indexOf('/');
		// Only the first slash after the prefix splits mod from path, so further slashes stay in
		// the item path. For example, ponder/create/cogwheel gives create:cogwheel. A missing
		// slash (-1), an empty mod (0) or a trailing slash gives null.
		if (cut <= 0 || cut == rest.length() - 1) return null;
		return ResourceLocation.tryBuild(rest.substring(0, cut), rest.substring(cut + 1));
	}

	private static EventResult onClick(CustomClickEvent event) {
		ResourceLocation id = itemOf(event.id());
		if (id == null) return EventResult.pass();
		Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
		if (item == null || ClientAgeView.itemLocked(item)
				|| !PonderIndex.getSceneAccess().doScenesExistForId(id)) {
			VellelioCore.LOGGER.debug("Quest Ponder link {}: no scene to open", id);
			// The click is consumed even when nothing opens, so no other handler acts on a ponder
			// id.
			return EventResult.interruptTrue();
		}
		// Arm the watcher before switching screens so the first tick after the switch is already
		// tracked.
		returnToBook = true;
		ponderSeen = false;
		// 40 client ticks, about two seconds at 20 ticks per second, for the Ponder screen to
		// appear.
		waitTicks = HOP_TIMEOUT_TICKS;
		ScreenOpener.transitionTo(PonderUI.of(new ItemStack(item)));
		return EventResult.interruptTrue();
	}

	private static final int HOP_TIMEOUT_TICKS = 40;

	private static boolean returnToBook;
	private static boolean ponderSeen;
	private static int waitTicks;

	private static void onTick(ClientTickEvent.Post event) {
		if (!returnToBook) return;
		Screen screen = Minecraft.getInstance().screen;
		// Any AbstractSimiScreen counts as the scene being shown. The watcher waits here for as
		// long as one stays open.
		if (screen instanceof AbstractSimiScreen) {
			ponderSeen = true;
			return;
		}
		// If the Ponder screen never shows up, give up once the timeout runs out.
		if (!ponderSeen && --waitTicks > 0) return;
		// Reached either after the scene screen has closed or after the timeout without one. Both
		// cases disarm, but only the first reopens the book.
		boolean back = ponderSeen;
		returnToBook = false;
		ponderSeen = false;
		// Reopen only onto an empty screen with a player in the world, so another screen the
		// player opened is not replaced.
		if (back && screen == null && Minecraft.getInstance().player != null) {
			FtbQuestsScreens.open();
		}
	}
}
