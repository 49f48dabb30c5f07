// Stand-in for ProgressiveStages' saved stage data: each player's stages, kept in the overworld's data.
package com.enviouse.progressivestages.common.data;

import com.enviouse.progressivestages.common.api.StageId;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** The stages held per player UUID, saved as data/progressivestages.dat of the overworld. */
public final class StageSavedData extends SavedData {
    private static final String NAME = "progressivestages";
    private static final SavedData.Factory<StageSavedData> FACTORY =
            new SavedData.Factory<>(StageSavedData::new, StageSavedData::load, null);
    /** Players of no server (a client-side player): kept in memory only. */
    private static final StageSavedData DETACHED = new StageSavedData();

    private final Map<UUID, Set<StageId>> stages = new ConcurrentHashMap<>();

    /** The server's data, or the in-memory data when there is no server. */
    public static StageSavedData get(MinecraftServer server) {
        if (server == null) return DETACHED;
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    /** The live set of one player's stages (changes must call {@link #setDirty()}). */
    public Set<StageId> of(UUID player) {
        return stages.computeIfAbsent(player, u -> java.util.Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    private static StageSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        StageSavedData d = new StageSavedData();
        CompoundTag players = tag.getCompound("players");
        for (String key : players.getAllKeys()) {
            ListTag list = players.getList(key, Tag.TAG_STRING);
            Set<StageId> set = d.of(UUID.fromString(key));
            for (int i = 0; i < list.size(); i++) {
                StageId id = StageId.tryParse(list.getString(i));
                if (id != null) set.add(id);
            }
        }
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag players = new CompoundTag();
        stages.forEach((uuid, set) -> {
            ListTag list = new ListTag();
            synchronized (set) {
                for (StageId id : set) list.add(StringTag.valueOf(id.toString()));
            }
            players.put(uuid.toString(), list);
        });
        tag.put("players", players);
        return tag;
    }
}
