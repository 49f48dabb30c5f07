/*
 * Persists isle generation state in the overworld's data storage: clusters keyed by id in
 * insertion order, a set of positions queued to reform, and an optional known start position.
 * Mutators call setDirty so the game later writes the data through save, and most of them do so
 * only when something actually changed. load rebuilds the same maps and sets from NBT, tolerating
 * missing or bad entries, and raises the id counter so new ids never collide with loaded ones.
 * Each Cluster carries its isle list plus two parallel flag arrays that markPlaced updates in
 * place.
 */
package dev.vellelio.core.isles;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Overworld saved data holding every generated isle cluster, the queue of
 * positions waiting to reform, and the known start position.
 */
public final class IsleSavedData extends SavedData {

    /**
     * Storage key; the data is written as vellelio_isles.dat in the overworld's data folder.
     */
    public static final String DATA_NAME = "vellelio_isles";

    /**
     * Saved by name(), so renaming a constant makes older saves load that cluster as MANUAL.
     */
    public enum Origin {
        FALLBACK,
        MANUAL
    }

    /**
     * One generated cluster with its isles and their placement state.
     */
    public static final class Cluster {
        public final long id;
        public final Origin origin;
        public final int x;
        public final int z;
        /**
         * Immutable copy; placed and skipped are indexed by the same positions, so their lengths
         * must equal isles.size().
         */
        public final List<IsleSpec> isles;
        /** Parallel to {@link #isles}: true once the isle has been placed. */
        public final boolean[] placed;
        /** Parallel to {@link #isles}: true when the isle was skipped at placement. */
        public final boolean[] skipped;

        /**
         * The arrays are kept as passed, not copied, so callers must size them to the isle list;
         * List.copyOf throws on a null isle.
         */
        Cluster(long id, Origin origin, int x, int z, List<IsleSpec> isles,
                boolean[] placed, boolean[] skipped) {
            this.id = id;
            this.origin = origin;
            this.x = x;
            this.z = z;
            this.isles = List.copyOf(isles);
            this.placed = placed;
            this.skipped = skipped;
        }

        /** Whether every isle of the cluster has been placed. */
        public boolean done() {
            // A cluster with no isles counts as done, since no flag can be false.
            for (boolean b : placed) {
                if (!b) {
                    return false;
                }
            }
            return true;
        }

        /** Core of the first shrine isle that was not skipped. */
        public Optional<BlockPos> shrineCore() {
            // Takes the first match in list order; placed is not checked, so a shrine isle not yet
            // placed (skipped still false) still counts, while a cluster whose only shrine was
            // skipped gives empty.
            for (int i = 0; i < isles.size(); i++) {
                if (isles.get(i).shrine() && !skipped[i]) {
                    return Optional.of(IsleWriter.shrineCore(isles.get(i)));
                }
            }
            return Optional.empty();
        }
    }

    /**
     * Insertion order is kept, so clusters(), fallback() and save all see clusters in the order
     * they were added or loaded.
     */
    private final Map<Long, Cluster> clusters = new LinkedHashMap<>();
    /**
     * A set, so queuing the same position twice keeps one entry, in first-queued order.
     */
    private final Set<GlobalPos> reform = new LinkedHashSet<>();
    private long nextId = 1;

    @Nullable
    private BlockPos knownStart;

    /**
     * Always reads the overworld's storage, so every dimension shares one instance; the null
     * DataFixTypes means stored data is never upgraded by a data fixer.
     */
    public static IsleSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(IsleSavedData::new, IsleSavedData::load, null),
                DATA_NAME);
    }

    /**
     * Live read-only view: later adds and removes show through it, though each Cluster's flag
     * arrays stay writable.
     */
    public Collection<Cluster> clusters() {
        return Collections.unmodifiableCollection(clusters.values());
    }

    public Optional<Cluster> cluster(long id) {
        return Optional.ofNullable(clusters.get(id));
    }

    public Optional<Cluster> fallback() {
        return clusters.values().stream().filter(c -> c.origin == Origin.FALLBACK).findFirst();
    }

    /**
     * Ids come from a counter that only grows, so a replaced fallback's id is never reused; e.g.
     * fallback id 3 with nextId 5 is removed and the new one gets 5.
     */
    public Cluster add(Origin origin, int x, int z, List<IsleSpec> isles) {
        if (origin == Origin.FALLBACK) {
            // Only one fallback cluster is kept.
            clusters.values().removeIf(c -> c.origin == Origin.FALLBACK);
        }
        Cluster c = new Cluster(nextId++, origin, x, z, isles,
                new boolean[isles.size()], new boolean[isles.size()]);
        clusters.put(c.id, c);
        setDirty();
        return c;
    }

    public void remove(long id) {
        if (clusters.remove(id) != null) {
            setDirty();
        }
    }

    /**
     * Unknown ids and out-of-range indexes are ignored without error; calling again can flip
     * skipped, but placed never returns to false.
     */
    public void markPlaced(long id, int isle, boolean skipped) {
        Cluster c = clusters.get(id);
        if (c == null || isle < 0 || isle >= c.placed.length) {
            return;
        }
        c.placed[isle] = true;
        c.skipped[isle] = skipped;
        setDirty();
    }

    /** Positions queued to reform. */
    public Set<GlobalPos> reform() {
        return Collections.unmodifiableSet(reform);
    }

    /**
     * Dirty only on a new entry, so repeated queuing of one position forces no extra save.
     */
    public void queueReform(GlobalPos pos) {
        if (reform.add(pos)) {
            setDirty();
        }
    }

    /** Returns whether the position was queued. */
    public boolean unqueueReform(GlobalPos pos) {
        boolean r = reform.remove(pos);
        if (r) {
            setDirty();
        }
        return r;
    }

    public Optional<BlockPos> knownStart() {
        return Optional.ofNullable(knownStart);
    }

    /**
     * immutable() keeps a caller's mutable position from changing the stored value later; null
     * clears it, and dirty is set even when the value is unchanged.
     */
    public void setKnownStart(@Nullable BlockPos pos) {
        this.knownStart = pos == null ? null : pos.immutable();
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Saving the counter keeps ids growing across restarts.
        tag.putLong("NextId", nextId);
        ListTag list = new ListTag();
        for (Cluster c : clusters.values()) {
            CompoundTag ct = new CompoundTag();
            ct.putLong("Id", c.id);
            ct.putString("Origin", c.origin.name());
            ct.putInt("X", c.x);
            ct.putInt("Z", c.z);
            ListTag isles = new ListTag();
            for (int i = 0; i < c.isles.size(); i++) {
                CompoundTag it = new CompoundTag();
                // The isle fields and the two flags share one compound, so IslePiece.write must
                // not use the keys "Placed" or "Skipped".
                IslePiece.write(c.isles.get(i), it);
                it.putBoolean("Placed", c.placed[i]);
                it.putBoolean("Skipped", c.skipped[i]);
                isles.add(it);
            }
            ct.put("Isles", isles);
            list.add(ct);
        }
        tag.put("Clusters", list);
        ListTag rl = new ListTag();
        for (GlobalPos g : reform) {
            CompoundTag gt = new CompoundTag();
            // The dimension is stored as its resource location string, for example
            // minecraft:overworld.
            gt.putString("Dim", g.dimension().location().toString());
            gt.put("Pos", NbtUtils.writeBlockPos(g.pos()));
            rl.add(gt);
        }
        tag.put("Reform", rl);
        // Omitted when unset; load then reads the absent key back as null.
        if (knownStart != null) {
            tag.put("KnownStart", NbtUtils.writeBlockPos(knownStart));
        }
        return tag;
    }

    public static IsleSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        IsleSavedData d = new IsleSavedData();
        // A missing NextId reads as 0, so the max keeps the counter at 1 or more.
        d.nextId = Math.max(1, tag.getLong("NextId"));
        for (Tag t : tag.getList("Clusters", Tag.TAG_COMPOUND)) {
            // getList with TAG_COMPOUND yields only compound elements (empty on a type mismatch),
            // which is why the cast holds.
            CompoundTag ct = (CompoundTag) t;
            List<IsleSpec> isles = new ArrayList<>();
            ListTag il = ct.getList("Isles", Tag.TAG_COMPOUND);
            // Sized to the stored isle count, restoring the parallel-array rule.
            boolean[] placed = new boolean[il.size()];
            boolean[] skipped = new boolean[il.size()];
            for (int i = 0; i < il.size(); i++) {
                CompoundTag it = il.getCompound(i);
                isles.add(IslePiece.read(it));
                placed[i] = it.getBoolean("Placed");
                skipped[i] = it.getBoolean("Skipped");
            }
            Origin origin;
            // A missing Origin reads as "" and, like an unknown name, makes valueOf throw, so such
            // clusters fall back to MANUAL.
            try {
                origin = Origin.valueOf(ct.getString("Origin"));
            } catch (IllegalArgumentException e) {
                origin = Origin.MANUAL;
            }
            Cluster c = new Cluster(ct.getLong("Id"), origin, ct.getInt("X"), ct.getInt("Z"),
                    isles, placed, skipped);
            d.clusters.put(c.id, c);
            // Raises the counter past every loaded id; e.g. stored NextId 2 with a cluster id 5
            // gives 6, so add cannot collide.
            d.nextId = Math.max(d.nextId, c.id + 1);
        }
        for (Tag t : tag.getList("Reform", Tag.TAG_COMPOUND)) {
            CompoundTag gt = (CompoundTag) t;
            // Entries with an unparseable dimension or no readable position are dropped instead of
            // failing the whole load.
            ResourceLocation dim = ResourceLocation.tryParse(gt.getString("Dim"));
            Optional<BlockPos> pos = NbtUtils.readBlockPos(gt, "Pos");
            if (dim != null && pos.isPresent()) {
                d.reform.add(GlobalPos.of(ResourceKey.create(Registries.DIMENSION, dim), pos.get()));
            }
        }
        d.knownStart = NbtUtils.readBlockPos(tag, "KnownStart").orElse(null);
        return d;
    }
}
