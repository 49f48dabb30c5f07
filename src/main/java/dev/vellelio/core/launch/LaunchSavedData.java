/*
 * Keeps a running total per module name for each team id, stored once for the server in the
 * overworld's data storage. get loads or creates the single instance, and add grows a total and
 * marks the data dirty so the game writes it through save. load rebuilds the map, discarding keys
 * that are not UUIDs and totals that are not positive.
 */
package dev.vellelio.core.launch;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * What each launch team has sent, counted per module. Stored server-wide with the overworld.
 */
public final class LaunchSavedData extends SavedData {

    public static final String NAME = "vellelio_launch";

    /** team → (module → count). */
    private final Map<UUID, Map<String, Long>> teams = new HashMap<>();

    public static LaunchSavedData get(MinecraftServer server) {
        // Lookup goes through the overworld only, so every dimension shares the one file named
        // NAME; the null passed is the data-fixer type.
        return server.overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(LaunchSavedData::new, LaunchSavedData::load, null), NAME);
    }

    public static LaunchSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        LaunchSavedData d = new LaunchSavedData();
        CompoundTag teams = tag.getCompound("teams");
        for (String key : teams.getAllKeys()) {
            UUID team;
            try { team = UUID.fromString(key); } catch (IllegalArgumentException e) { continue; }
            CompoundTag mods = teams.getCompound(key);
            Map<String, Long> m = new LinkedHashMap<>();
            // getLong yields 0 for a missing or non-long entry, so such entries drop out along
            // with zero and negative totals.
            for (String module : mods.getAllKeys()) if (mods.getLong(module) > 0L) m.put(module, mods.getLong(module));
            if (!m.isEmpty()) d.teams.put(team, m);
        }
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag teams = new CompoundTag();
        this.teams.forEach((team, mods) -> {
            CompoundTag t = new CompoundTag();
            mods.forEach(t::putLong);
            teams.put(team.toString(), t);
        });
        tag.put("teams", teams);
        return tag;
    }

    /** A team's counts per module. Empty when it has none. */
    public Map<String, Long> of(UUID team) {
        Map<String, Long> m = teams.get(team);
        // The unmodifiable view still reflects later calls to add for that team.
        return m == null ? Map.of() : Collections.unmodifiableMap(m);
    }

    /** Every team's counts per module, read-only. */
    public Map<UUID, Map<String, Long>> all() {
        return Collections.unmodifiableMap(teams);
    }

    void add(UUID team, String module, long n) {
        if (n <= 0L) return;
        // merge sums into any existing total, so adding 3 and then 2 for one module leaves 5.
        teams.computeIfAbsent(team, t -> new LinkedHashMap<>()).merge(module, n, Long::sum);
        setDirty();
    }
}
