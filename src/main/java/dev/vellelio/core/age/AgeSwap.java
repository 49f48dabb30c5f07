/*
 * Applies an Age snapshot in a fixed order. The recipe gate filters the live recipe list, the ore
 * tags are rebound and recipe caches are flushed. Then the datapack sync event is posted, and only
 * after that are recipe packets and recipe books sent to each online player. The gate's list is
 * checked again after the event, so clients get the filtered recipes. Each stage is timed, and the
 * summary goes into Result.detail.
 */
package dev.vellelio.core.age;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.compat.recipes.RecipeCaches;
import dev.vellelio.core.gate.RecipeGate;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;

// Applies an Age snapshot to the live recipes and ore tags, then resyncs the players
public final class AgeSwap {
	public record Result(boolean done, String detail, long millis) {}

	private AgeSwap() {}

	public static Result run(MinecraftServer server, AgeSnapshot snap, String reason) {
		long t0 = System.nanoTime();
		RecipeManager rm = server.getRecipeManager();
		// Without a master list from the last datapack load there is nothing to filter from, so
		// the swap stops before changing any state.
		if (RecipeGate.master(rm) == null)
			return new Result(false, "no recipe master for the live recipes (the gate failed on the last datapack load)", 0);
		try {
			RecipeGate.Applied r = RecipeGate.apply(rm, snap);
			if (r == null) return new Result(false, "no recipe master", 0);
			long t1 = System.nanoTime();
			AgeOreTags.Result tags = AgeOreTags.apply(server.registryAccess(), snap);
			long t2 = System.nanoTime();
			List<String> flushed = RecipeCaches.flush(server, rm);
			long t3 = System.nanoTime();
			PlayerList players = server.getPlayerList();
			// A null player means the sync covers the whole player list, so listeners react as
			// they would to a full reload.
			NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(players, null));
			boolean restored = false;
			if (!RecipeGate.sameRecipes(rm, r.live())) { // a listener changed the list: put the Age-filtered list back
				VellelioCore.LOGGER.warn("Age swap: an OnDatapackSyncEvent listener changed the recipe list ({} recipes, expected {}); restoring the Age-filtered list",
					rm.getRecipes().size(), r.live().size());
				rm.replaceRecipes(r.live());
				RecipeCaches.flush(server, rm); // the flush before the listeners ran saw the wrong list
				restored = true;
			}
			// Built after any restore so the packet carries the final recipe order. Each player
			// also gets its recipe book resent against the new list.
			ClientboundUpdateRecipesPacket packet = new ClientboundUpdateRecipesPacket(rm.getOrderedRecipes());
			for (ServerPlayer p : players.getPlayers()) {
				p.connection.send(packet);
				p.getRecipeBook().sendInitialRecipeBook(p);
			}
			long t4 = System.nanoTime();
			String detail = String.format(Locale.ROOT,
				"recipes %d -> %d (+%d -%d, master %d%s); filter %d ms, ore tags %d ms (%s, %d locked ore blocks), caches %d ms %s, datapack sync and recipe packets to %d player(s) %d ms%s",
				r.before(), r.after(), r.added(), r.removed(), r.master(),
				r.foreign() > 0 ? ", " + r.foreign() + " unknown to the master kept" : "",
				ms(t0, t1), ms(t1, t2), tags.changed() ? "rebound " + tags.sizes() : "unchanged", tags.locked(),
				ms(t2, t3), flushed, players.getPlayerCount(), ms(t3, t4),
				restored ? " (recipes restored)" : "");
			return new Result(true, detail, ms(t0, t4));
		} catch (RuntimeException | LinkageError ex) {
			VellelioCore.LOGGER.error("Age swap ({}) failed; a datapack reload follows", reason, ex);
			return new Result(false, "failed: " + ex, ms(t0, System.nanoTime()));
		}
	}

	/**
	 * Truncates to whole milliseconds: 2_999_999 ns gives 2.
	 */
	private static long ms(long from, long to) {
		return (to - from) / 1_000_000;
	}
}
