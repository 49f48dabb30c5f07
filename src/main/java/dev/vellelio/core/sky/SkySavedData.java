/*
 * Keeps one world-wide record of landing sites and night and aurora settings as SavedData, stored
 * in the overworld's data storage. Sites sit in an insertion-ordered map keyed by increasing ids.
 * A separate in-memory chunk index maps chunk keys to the ids of sites whose core is within 12
 * blocks. newSite does not index a site; indexCore must be called once the site has a core, or
 * siteNear will never find it. Every setter marks the data dirty so the game writes it through
 * save. load rebuilds both the map and the index, because the index itself is never saved.
 */
package dev.vellelio.core.sky;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongList;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World state of the sky layer: every landing site plus night and aurora settings.
 * Lives on the overworld, with a chunk index of site cores so "is there a site near
 * this block?" is a single map lookup.
 */
public final class SkySavedData extends SavedData {
    /**
     * Storage name of the saved file inside the world's data folder.
     */
    public static final String DATA_NAME = "vellelio_sky";

    /** Cumulative reads of the chunk index. */
    public static final AtomicLong INDEX_READS = new AtomicLong();

    /**
     * Insertion order is kept, so sites(), save() and the rebuilt map after load all walk sites in
     * creation order.
     */
    private final Map<Long, StarfallSite> sites = new LinkedHashMap<>();
    /** chunk key -> site ids with a core inside/near that chunk. Query side
     *  checks distance, so a site listed in an adjacent chunk is harmless. */
    private final Long2ObjectMap<LongList> coreIndex = new Long2ObjectOpenHashMap<>();
    /**
     * Ids start at 1 and only ever increase, both here and in load.
     */
    private long nextId = 1;

    private int nightsSinceFall;
    private String lastMetal = "";
    private boolean guaranteedTonight;
    /**
     * -1 means no roll has been recorded yet.
     */
    private long lastRollDay = -1;

    /**
     * Random for a brand-new instance; load replaces it with the saved seed, so a world keeps the
     * same seed across restarts.
     */
    private long auroraSeed = new Random().nextLong();
    private String auroraOverride = "auto";

    /**
     * Returns the instance cached in the overworld's storage, loading it from disk or creating an
     * empty one on first use. Every dimension therefore shares this one object.
     */
    public static SkySavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(SkySavedData::new, SkySavedData::load, null), DATA_NAME);
    }

    /**
     * A read-only view over the live map, so later site additions show through it.
     */
    public Collection<StarfallSite> sites() {
        return Collections.unmodifiableCollection(sites.values());
    }

    public Optional<StarfallSite> site(long id) {
        return Optional.ofNullable(sites.get(id));
    }

    /**
     * The id is read and then incremented; the new site is stored and marked dirty but not
     * indexed.
     */
    public StarfallSite newSite(int x, int z, String metal, String size,
                                StarfallSite.Origin origin, long seed) {
        StarfallSite s = new StarfallSite(nextId++, x, z, metal, size, origin, seed);
        sites.put(s.id, s);
        setDirty();
        return s;
    }

    /** Register a site's core in every chunk within 12 blocks of it. */
    public void indexCore(StarfallSite s) {
        // A site without a core is never indexed, so siteNear cannot find it.
        if (s.core == null) return;
        int r = 12;
        // The shift floors toward negative infinity. For a core at x=30 this gives (18>>4)=1 to
        // (42>>4)=2; at x=-5 it gives (-17>>4)=-2 to (7>>4)=0. So every chunk the 12-block square
        // touches is covered.
        for (int cx = (s.core.getX() - r) >> 4; cx <= (s.core.getX() + r) >> 4; cx++) {
            for (int cz = (s.core.getZ() - r) >> 4; cz <= (s.core.getZ() + r) >> 4; cz++) {
                // The contains check keeps an id from being listed twice when the same site is
                // indexed again.
                LongList l = coreIndex.computeIfAbsent(ChunkPos.asLong(cx, cz), k -> new LongArrayList(1));
                if (!l.contains(s.id)) l.add(s.id);
            }
        }
    }

    /** The site whose core lies within 12 blocks of this position, if any. */
    public Optional<StarfallSite> siteNear(BlockPos pos) {
        // Counted on every call, including calls that find no entry.
        INDEX_READS.incrementAndGet();
        // One lookup is enough, because indexCore listed the site in every chunk its 12-block
        // reach overlaps.
        LongList ids = coreIndex.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        if (ids == null) return Optional.empty();
        // 144 is 12 squared. distSqr also counts height, so a core at (0,64,0) matches (5,70,5):
        // 25+36+25=86. The index itself only works on X and Z.
        long r2 = 144L;
        for (int i = 0; i < ids.size(); i++) {
            // The first site in list order within range wins; ids with no matching site are
            // skipped.
            StarfallSite s = sites.get(ids.getLong(i));
            if (s != null && s.core != null && s.core.distSqr(pos) <= r2) return Optional.of(s);
        }
        return Optional.empty();
    }

    // ---- night / sky state ----

    public int nightsSinceFall() { return nightsSinceFall; }

    public void setNightsSinceFall(int n) {
        nightsSinceFall = n;
        setDirty();
    }

    public String lastMetal() { return lastMetal; }

    public void setLastMetal(String metal) {
        lastMetal = metal;
        setDirty();
    }

    public boolean guaranteedTonight() { return guaranteedTonight; }

    public void setGuaranteedTonight(boolean g) {
        guaranteedTonight = g;
        setDirty();
    }

    public long lastRollDay() { return lastRollDay; }

    public void setLastRollDay(long day) {
        lastRollDay = day;
        setDirty();
    }

    public long auroraSeed() { return auroraSeed; }

    public String auroraOverride() { return auroraOverride; }

    public void setAuroraOverride(String o) {
        auroraOverride = o;
        setDirty();
    }

    /**
     * Streams every site on each call and counts those whose open() is true.
     */
    public long openCount() {
        return sites.values().stream().filter(StarfallSite::open).count();
    }

    // ---- persistence ----

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Only the sites and the scalar settings are written; the chunk index is rebuilt on load.
        ListTag list = new ListTag();
        for (StarfallSite s : sites.values()) list.add(s.save());
        tag.put("sites", list);
        tag.putLong("nextId", nextId);
        tag.putInt("nightsSinceFall", nightsSinceFall);
        tag.putString("lastMetal", lastMetal);
        tag.putBoolean("guaranteedTonight", guaranteedTonight);
        tag.putLong("lastRollDay", lastRollDay);
        tag.putLong("auroraSeed", auroraSeed);
        tag.putString("auroraOverride", auroraOverride);
        return tag;
    }

    public static SkySavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        SkySavedData d = new SkySavedData();
        // getList yields an empty list when "sites" is missing, so an empty tag loads with no
        // sites.
        for (Tag t : tag.getList("sites", Tag.TAG_COMPOUND)) {
            StarfallSite s = StarfallSite.load((CompoundTag) t);
            d.sites.put(s.id, s);
            d.indexCore(s);
        }
        // nextId becomes the larger of the saved value and the highest id plus one. A saved 5 with
        // site 9 present gives 10; no sites and no key gives max(0, 1) = 1.
        d.nextId = Math.max(tag.getLong("nextId"), d.sites.keySet().stream()
                .mapToLong(Long::longValue).max().orElse(0) + 1);
        d.nightsSinceFall = tag.getInt("nightsSinceFall");
        d.lastMetal = tag.getString("lastMetal");
        d.guaranteedTonight = tag.getBoolean("guaranteedTonight");
        // A missing key falls back to -1, not to getLong's default of 0.
        d.lastRollDay = tag.contains("lastRollDay") ? tag.getLong("lastRollDay") : -1;
        // Without a saved seed, the fresh random seed from the field initializer is kept.
        if (tag.contains("auroraSeed")) d.auroraSeed = tag.getLong("auroraSeed");
        if (tag.contains("auroraOverride")) d.auroraOverride = tag.getString("auroraOverride");
        return d;
    }

    /** Saves the data and loads it back into a fresh instance. */
    public static SkySavedData roundTrip(SkySavedData d, HolderLookup.Provider registries) {
        // Builds a new, separate instance from a fresh tag; the object passed in is not changed.
        return load(d.save(new CompoundTag(), registries), registries);
    }
}
