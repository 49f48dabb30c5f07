/*
 * Persists the world's unlocked Ages as a list of id strings in the overworld's saved data, read
 * and written through the SavedData factory. grant and revoke mark the data dirty only when the
 * set really changed, so the world writes it at its next save. snapshot copies the set into an
 * AgeSnapshot with Dawn added.
 */
package dev.vellelio.core.age;

import java.util.EnumSet;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** The world's unlocked Ages, kept as saved data of the overworld ({@code data/vellelio_ages.dat}). */
public final class AgeState extends SavedData {
    private static final String NAME = "vellelio_ages";
    /**
     * The null data-fix type means the stored tag is read as it is, with no DataFixer pass.
     */
    private static final SavedData.Factory<AgeState> FACTORY = new SavedData.Factory<>(AgeState::new, AgeState::load, null);

    private final EnumSet<AgeId> unlocked = EnumSet.noneOf(AgeId.class);

    /** The state of the server's world. */
    public static AgeState get(MinecraftServer server) {
        // Always the overworld's storage, so every dimension shares one state; it is loaded on the
        // first call, or created empty when no file exists.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    private static AgeState load(CompoundTag tag, HolderLookup.Provider registries) {
        AgeState s = new AgeState();
        ListTag list = tag.getList("unlocked", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            // An id that names no Age is dropped instead of failing the load.
            AgeId.byId(list.getString(i)).ifPresent(s.unlocked::add);
        }
        return s;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (AgeId a : unlocked) {
            list.add(StringTag.valueOf(a.id()));
        }
        tag.put("unlocked", list);
        return tag;
    }

    public AgeSnapshot snapshot() {
        return AgeSnapshot.of(unlocked);
    }

    /** Unlocks the Age; false when it already was. */
    public boolean grant(AgeId age) {
        boolean changed = unlocked.add(age);
        if (changed) {
            setDirty();
        }
        return changed;
    }

    /** Locks the Age again; false when it was not unlocked. */
    public boolean revoke(AgeId age) {
        boolean changed = unlocked.remove(age);
        if (changed) {
            setDirty();
        }
        return changed;
    }
}
