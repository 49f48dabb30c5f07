package dev.vellelio.core.origin;

import dev.vellelio.core.ark.ArkState;

import java.util.Locale;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The Origin's save, kept with the overworld's data: whether it has been won, the arena's
 * version and layout, and the archipelago's progress.
 */
public final class OriginSavedData extends SavedData {
    public static final String DATA_NAME = "vellelio_origin";

    private boolean won;
    /** 0 until the arena is built. */
    private int arenaVersion;
    /** The arena's layout name; empty in saves from before it was stored. */
    private String layout = "";
    /** Gatherings led to The Origin in this save. */
    private int gatherings;
    private final ArkState ark = new ArkState(this::setDirty);

    public static OriginSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(OriginSavedData::new, OriginSavedData::load, null), DATA_NAME);
    }

    /** True once The Origin has been won in this save. */
    public boolean won() {
        return won;
    }

    /** Records The Origin as won (or not). */
    public void setWon(boolean won) {
        if (this.won != won) {
            this.won = won;
            setDirty();
        }
    }

    /** Counts one more Gathering; returns its number, from 1. */
    public int countGathering() {
        setDirty();
        return ++gatherings;
    }

    /** The nine islands' progress. */
    public ArkState ark() {
        return ark;
    }

    /** The version of the built arena; 0 while none is built. */
    public int arenaVersion() {
        return arenaVersion;
    }

    /** The stored layout name, or "" when none is stored. */
    public String layout() {
        return layout;
    }

    void arenaBuilt(int version, OriginLayout built) {
        arenaVersion = version;
        layout = built.name().toLowerCase(Locale.ROOT);
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("won", won);
        tag.putInt("arenaVersion", arenaVersion);
        tag.putString("layout", layout);
        tag.putInt("gatherings", gatherings);
        tag.put("ark", ark.save());
        return tag;
    }

    public static OriginSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        OriginSavedData d = new OriginSavedData();
        d.won = tag.getBoolean("won");
        d.arenaVersion = tag.getInt("arenaVersion");
        d.layout = tag.getString("layout");
        d.gatherings = tag.getInt("gatherings");
        d.ark.load(tag.getCompound("ark"));
        return d;
    }
}
