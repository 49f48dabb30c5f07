package dev.vellelio.core.shrine;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * The world's shrine (overworld saved data {@code vellelio_shrine}): where its heart stands, whether the
 * rings of the awakened tiers stand, whether the Gathering happened, and the relics enshrined on
 * offering plinths (in the heart's dimension), one per plinth.
 */
public final class ShrineSavedData extends SavedData {
    public static final String DATA_NAME = "vellelio_shrine";

    @Nullable
    private GlobalPos heart;
    private boolean intact;
    private boolean gathered;
    private final Map<BlockPos, Relic> relics = new LinkedHashMap<>();

    /**
     * A tier's offering, enshrined on a plinth by the tier's awakening.
     *
     * @param item the item id
     * @param lent whether the Gathering lent it out
     */
    public record Relic(BlockPos plinth, int tier, String item, boolean lent) {
    }

    public static ShrineSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ShrineSavedData::new, ShrineSavedData::load, null), DATA_NAME);
    }

    /** Where the world's heart stands, if it has one. */
    public Optional<GlobalPos> heart() {
        return Optional.ofNullable(heart);
    }

    /** Records the heart (null: none); true when it changed. */
    public boolean setHeart(@Nullable GlobalPos where) {
        if (Objects.equals(heart, where)) return false;
        heart = where;
        setDirty();
        return true;
    }

    /** Whether the rings of every awakened tier stand. */
    public boolean intact() {
        return intact;
    }

    /** True when the flag changed. */
    public boolean setIntact(boolean value) {
        if (intact == value) return false;
        intact = value;
        setDirty();
        return true;
    }

    /** Whether the Gathering of Ages happened. */
    public boolean gathered() {
        return gathered;
    }

    public void setGathered(boolean value) {
        if (gathered != value) {
            gathered = value;
            setDirty();
        }
    }

    /** The relics by plinth. */
    public Map<BlockPos, Relic> relics() {
        return Map.copyOf(relics);
    }

    /** Records a relic; the same plinth is recorded anew. */
    public void putRelic(Relic relic) {
        relics.put(relic.plinth().immutable(), relic);
        setDirty();
    }

    /** Forgets the relic of a plinth; true when there was one. */
    public boolean removeRelic(BlockPos plinth) {
        if (relics.remove(plinth) == null) return false;
        setDirty();
        return true;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        if (heart != null) {
            tag.putString("dimension", heart.dimension().location().toString());
            tag.putLong("heart", heart.pos().asLong());
        }
        tag.putBoolean("intact", intact);
        tag.putBoolean("gathered", gathered);
        ListTag list = new ListTag();
        for (Relic r : relics.values()) {
            CompoundTag e = new CompoundTag();
            e.putLong("plinth", r.plinth().asLong());
            e.putInt("tier", r.tier());
            e.putString("item", r.item());
            e.putBoolean("lent", r.lent());
            list.add(e);
        }
        tag.put("relics", list);
        return tag;
    }

    public static ShrineSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        ShrineSavedData data = new ShrineSavedData();
        ResourceLocation dim = ResourceLocation.tryParse(tag.getString("dimension"));
        if (dim != null && tag.contains("heart")) {
            data.heart = GlobalPos.of(ResourceKey.create(Registries.DIMENSION, dim), BlockPos.of(tag.getLong("heart")));
        }
        data.intact = tag.getBoolean("intact");
        data.gathered = tag.getBoolean("gathered");
        ListTag list = tag.getList("relics", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            BlockPos plinth = BlockPos.of(e.getLong("plinth"));
            data.relics.put(plinth, new Relic(plinth, e.getInt("tier"), e.getString("item"), e.getBoolean("lent")));
        }
        return data;
    }
}
