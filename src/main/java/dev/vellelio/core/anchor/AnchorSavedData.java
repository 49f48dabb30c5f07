/*
 * Persists every placed anchor, in any dimension, together with its tier bitmask, in a single
 * record in the overworld's data storage. Mutators mark the data dirty only on a real change, so
 * the game writes it back on its next save. save and load convert the map to and from a list of
 * entries, each holding a dimension id, a packed position and a tier mask.
 */
package dev.vellelio.core.anchor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

// Which anchors are placed, where, and which tiers each holds.
public final class AnchorSavedData extends SavedData {
	public static final String DATA_NAME = "vellelio_anchors";

	/**
	 * Insertion order is kept, so saves list anchors in the order they were first put.
	 */
	private final Map<GlobalPos, Integer> anchors = new LinkedHashMap<>();

	public static AnchorSavedData get(MinecraftServer server) {
		// Always the overworld's storage, whichever dimension an anchor is in, so one instance
		// covers all dimensions. It is created empty when no saved data exists.
		return server.overworld().getDataStorage().computeIfAbsent(
			new SavedData.Factory<>(AnchorSavedData::new, AnchorSavedData::load, null), DATA_NAME);
	}

	// a copy of every placed anchor and its tier mask
	public Map<GlobalPos, Integer> anchors() {
		return Map.copyOf(anchors);
	}

	public Optional<Integer> tiers(GlobalPos where) {
		return Optional.ofNullable(anchors.get(where));
	}

	// True only when the record actually changed.
	public boolean put(GlobalPos where, int tiers) {
		Integer previous = anchors.put(where, tiers);
		// The map is written before the check, so an unchanged value only skips setDirty. For
		// example, putting 5 over 5 returns false, and putting 5 over 3 returns true.
		if (previous != null && previous == tiers) return false;
		setDirty();
		return true;
	}

	public boolean remove(GlobalPos where) {
		if (anchors.remove(where) == null) return false;
		setDirty();
		return true;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag list = new ListTag();
		anchors.forEach((where, tiers) -> {
			CompoundTag entry = new CompoundTag();
			entry.putString("dimension", where.dimension().location().toString());
			entry.putLong("pos", where.pos().asLong());
			entry.putInt("tiers", tiers);
			list.add(entry);
		});
		tag.put("anchors", list);
		return tag;
	}

	public static AnchorSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
		AnchorSavedData data = new AnchorSavedData();
		// Type 10 selects compound entries; a missing list, or one of another type, reads as empty
		// and gives no anchors.
		ListTag list = tag.getList("anchors", 10);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag entry = list.getCompound(i);
			ResourceLocation dim = ResourceLocation.tryParse(entry.getString("dimension"));
			// An entry whose dimension id fails to parse is skipped instead of failing the whole
			// load.
			if (dim == null) continue;
			data.anchors.put(GlobalPos.of(ResourceKey.create(Registries.DIMENSION, dim),
				BlockPos.of(entry.getLong("pos"))), entry.getInt("tiers"));
		}
		return data;
	}

	// a fresh copy made by a save and load round trip
	public static AnchorSavedData reload(AnchorSavedData data, HolderLookup.Provider registries) {
		// load builds a new instance, so the copy does not share its map with the input.
		return load(data.save(new CompoundTag(), registries), registries);
	}
}
