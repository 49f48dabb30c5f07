package dev.vellelio.core.proof;

import dev.vellelio.core.age.AgeId;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World store for {@link TallyCounts}, keyed by team UUID. Without FTB Teams the team IS the
 * player's own UUID (see {@link TallyService#teamOf}), so this holds one-person teams and the
 * ledger never knows the difference.
 */
public final class TallyData extends SavedData {

    public static final String NAME = "vellelio_tally";

    private final Map<UUID, TallyCounts> teams = new HashMap<>();

    public static TallyData get(MinecraftServer server) {
        // Stored once, in the overworld's data storage.
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(TallyData::new, TallyData::load, null), NAME);
    }

    public static TallyData load(CompoundTag tag, HolderLookup.Provider registries) {
        TallyData d = new TallyData();
        CompoundTag teams = tag.getCompound("teams");
        for (String key : teams.getAllKeys()) {
            UUID team;
            try {
                team = UUID.fromString(key);
            } catch (IllegalArgumentException e) {
                continue; // skip keys that are not UUIDs
            }
            CompoundTag ages = teams.getCompound(key);
            TallyCounts counts = new TallyCounts();
            for (String ageKey : ages.getAllKeys()) {
                // Rows of unknown Ages are dropped.
                AgeId age = AgeId.byId(ageKey).orElse(null);
                if (age == null) {
                    continue;
                }
                CompoundTag items = ages.getCompound(ageKey);
                for (String item : items.getAllKeys()) {
                    // Goes through add, so stored counts of zero or below, and missing or non-long
                    // values read as 0, are dropped.
                    counts.add(age, item, items.getLong(item));
                }
            }
            // A team with no rows left is not kept, so it vanishes from the next save.
            if (!counts.isEmpty()) {
                d.teams.put(team, counts);
            }
        }
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag teams = new CompoundTag();
        this.teams.forEach((team, counts) -> {
            CompoundTag ages = new CompoundTag();
            counts.view().forEach((age, items) -> {
                CompoundTag t = new CompoundTag();
                // One long per item id, keyed by the id string.
                items.forEach(t::putLong);
                ages.put(age.id(), t);
            });
            teams.put(team.toString(), ages);
        });
        tag.put("teams", teams);
        return tag;
    }

    /** The team's counts, or a fresh empty instance (not stored) if it has counted nothing yet. */
    public TallyCounts of(UUID team) {
        TallyCounts c = teams.get(team);
        // The fresh instance is not stored, so writes to it are lost; counting must go through
        // add.
        return c != null ? c : new TallyCounts();
    }

    /** Highest sum over ALL teams for one item set and starting Age. Same maths as
     * {@link TallyCounts#sum}. */
    public long best(Predicate<String> item, AgeId from) {
        long best = 0;
        for (TallyCounts c : teams.values()) {
            // Starts at 0, so with no teams, or only empty sums, the best is 0.
            best = Math.max(best, c.sum(item, from));
        }
        return best;
    }

    /** Drop a team's books. */
    public void forget(UUID team) {
        // Marks dirty only when something was actually removed.
        if (teams.remove(team) != null) {
            setDirty();
        }
    }

    void add(UUID team, AgeId age, String item, long n) {
        teams.computeIfAbsent(team, t -> new TallyCounts()).add(age, item, n);
        // Package-private; outside this package, counting enters through TallyService.count.
        setDirty();
    }
}
