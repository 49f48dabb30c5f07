/*
 * Filters two prospecting block tags and extends a miner blacklist tag so that ore blocks whose
 * Age is still locked are left out of prospecting and added to the blacklist. onTagsBound must run
 * after each datapack load. It snapshots the pack's membership of the three tags into base. Every
 * later apply builds its wanted lists from that snapshot, not from the live, already filtered
 * tags, so a block removed earlier comes back once its Age unlocks. apply rebinds the registry's
 * tags only when some wanted list differs from the live members.
 */
package dev.vellelio.core.age;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.config.ServerConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

// Keeps the prospecting tags and the miner blacklist in step with the locked Ages
public final class AgeOreTags {
	/**
	 * changed tells whether bindTags ran; locked counts the locked indexed blocks; sizes maps each
	 * tag id to its wanted member count; millis is truncated to whole milliseconds.
	 */
	public record Result(boolean changed, int locked, Map<String, Integer> sizes, long millis) {}

	public static final TagKey<Block> TFC_PROSPECTABLE = tag("tfc", "prospectable");
	public static final TagKey<Block> PP_PROSPECTABLE = tag("precisionprospecting", "prospectable_mineral");
	public static final TagKey<Block> MINER_BLACKLIST = tag("mekanism", "miner_blacklist");
	private static final List<TagKey<Block>> PROSPECT_TAGS = List.of(TFC_PROSPECTABLE, PP_PROSPECTABLE);

	/**
	 * Replaced whole by an immutable copy, so apply and baseSizes see either the old snapshot or
	 * the new one. It is empty until the first onTagsBound.
	 */
	private static volatile Map<TagKey<Block>, List<Holder<Block>>> base = Map.of(); // pack membership, snapshotted in onTagsBound

	private AgeOreTags() {}

	private static TagKey<Block> tag(String ns, String path) {
		return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath(ns, path));
	}

	public static void onTagsBound(RegistryAccess access) {
		try {
			Registry<Block> reg = access.registryOrThrow(Registries.BLOCK);
			Map<TagKey<Block>, List<Holder<Block>>> bound = new HashMap<>();
			for (TagKey<Block> t : List.of(TFC_PROSPECTABLE, PP_PROSPECTABLE, MINER_BLACKLIST))
				bound.put(t, reg.getTag(t).<List<Holder<Block>>>map(s -> s.stream().toList()).orElse(List.of()));
			base = Map.copyOf(bound);
			// Any RuntimeException from the snapshot or from apply is logged, not thrown. If apply
			// is what fails, base has already been replaced.
			Result r = apply(access, AgeService.snapshotForReload());
			VellelioCore.LOGGER.info("Age ore tags after the datapack load: {} locked ore blocks, {} ({} ms)",
				r.locked(), r.sizes(), r.millis());
		} catch (RuntimeException ex) {
			VellelioCore.LOGGER.error("Age ore tags: cannot bind the Age-filtered prospecting and miner tags", ex);
		}
	}

	// rebinds the tags when any wanted member list differs from the live one and reports what happened
	public static Result apply(RegistryAccess access, AgeSnapshot snap) {
		long t0 = System.nanoTime();
		Registry<Block> reg = access.registryOrThrow(Registries.BLOCK);
		Set<Block> locked = lockedBlocks(AgeIndex.current(), snap);
		boolean prospect = ServerConfig.prospectingEnabled();
		Map<TagKey<Block>, List<Holder<Block>>> want = new HashMap<>();
		// For example, with pack prospectable [copper, tin, iron] and tin locked, the wanted list
		// is [copper, iron]. The prospecting flag affects only these two tags; locked blocks join
		// the blacklist either way.
		for (TagKey<Block> t : PROSPECT_TAGS)
			want.put(t, prospect ? base.getOrDefault(t, List.of()).stream()
				.filter(h -> !locked.contains(h.value())).toList()
				: base.getOrDefault(t, List.of())); // prospecting off: the pack membership
		// The LinkedHashSet keeps pack order first and drops a locked block the pack already
		// blacklists, so no holder appears twice.
		LinkedHashSet<Holder<Block>> bl = new LinkedHashSet<>(base.getOrDefault(MINER_BLACKLIST, List.of()));
		for (Block b : locked) bl.add(reg.wrapAsHolder(b));
		want.put(MINER_BLACKLIST, List.copyOf(bl));

		boolean changed = false;
		for (Map.Entry<TagKey<Block>, List<Holder<Block>>> e : want.entrySet()) {
			// A tag the registry does not bind at all counts as changed, so it gets bound.
			List<Holder<Block>> now = reg.getTag(e.getKey()).map(s -> s.stream().toList()).orElse(null);
			if (now == null || !sameMembers(now, e.getValue())) changed = true;
		}
		if (changed) {
			Map<TagKey<Block>, List<Holder<Block>>> all = new HashMap<>();
			reg.getTags().forEach(p -> all.put(p.getFirst(), p.getSecond().stream().toList())); // bindTags replaces every tag, so the existing ones go in first
			all.putAll(want);
			reg.bindTags(all);
		}
		// Sorted by tag id so log lines list the tags in a stable order; the three keys are
		// distinct, so the merge function never runs.
		Map<String, Integer> sizes = want.entrySet().stream().collect(Collectors.toMap(
			e -> e.getKey().location().toString(), e -> e.getValue().size(), (a, b) -> a, TreeMap::new));
		return new Result(changed, locked.size(), sizes, (System.nanoTime() - t0) / 1_000_000);
	}

	// indexed blocks whose Age is still locked
	static Set<Block> lockedBlocks(AgeIndex idx, AgeSnapshot snap) {
		Set<Block> out = Collections.newSetFromMap(new IdentityHashMap<>());
		idx.blocks().forEach((b, level) -> { if (!snap.isUnlocked(level)) out.add(b); });
		return out;
	}

	/**
	 * Order-insensitive comparison by block identity. Sizes must match, and then every block of b
	 * must be among a's. For example, [iron, copper] matches [copper, iron], while [iron] fails
	 * against [iron, tin] on size.
	 */
	private static boolean sameMembers(List<Holder<Block>> a, List<Holder<Block>> b) {
		if (a.size() != b.size()) return false;
		Set<Block> as = Collections.newSetFromMap(new IdentityHashMap<>());
		for (Holder<Block> h : a) as.add(h.value());
		for (Holder<Block> h : b) if (!as.contains(h.value())) return false;
		return true;
	}

	public static Map<String, Integer> baseSizes() {
		Map<String, Integer> out = new TreeMap<>();
		base.forEach((t, m) -> out.put(t.location().toString(), m.size()));
		return out;
	}
}
