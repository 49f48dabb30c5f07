/*
 * Keeps the server-wide Wayshrine registry in the overworld's saved data: records keyed by global
 * position, a list of found Wayshrines with at most one entry added per block position, and the
 * tutorial flag with its position. Each mutator that changes something calls setDirty so the
 * storage writes the data out, and get fetches or creates the one instance. save writes everything
 * to NBT and load rebuilds it from the same keys, so the two must change together; reload chains
 * them to round-trip a copy.
 */
package dev.vellelio.core.wayshrine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
 * The Wayshrine registry, kept with the overworld's data: where every
 * Wayshrine stands, what it is, and what state it is in.
 */
public final class WayshrineSavedData extends SavedData {

    /**
     * Key of the data in the overworld's storage; a different name would find nothing already
     * saved and start an empty registry.
     */
    public static final String DATA_NAME = "vellelio_wayshrines";

    /**
     * One standing Wayshrine.
     *
     * @param type       the Wayshrine kind id
     * @param phase      its phase, lit or not
     * @param intact     whether its ward still stands
     * @param litAge     the age it was lit in, else ""
     * @param litAt      game time it was lit
     * @param stoneGiven whether its Wayshrine Stone has been given
     */
    public record Record(GlobalPos where, String type, WayshrinePhase phase, boolean intact,
                         String litAge, long litAt, boolean stoneGiven) {

        /** Whether the Wayshrine is lit. */
        public boolean lit() {
            return phase == WayshrinePhase.LIT;
        }

        /** Lit and with its ward still standing. */
        public boolean blessing() {
            return lit() && intact;
        }

        /**
         * Copies the record with a new phase and ward state, keeping position, kind, lit age, lit
         * time and stone flag.
         */
        Record withState(WayshrinePhase p, boolean i) {
            return new Record(where, type, p, i, litAge, litAt, stoneGiven);
        }
    }

    /** A found Wayshrine's position and kind. */
    public record Found(BlockPos pos, String type) {
    }

    /**
     * Insertion order is kept, so records() and save list records in the order first put; putting
     * an existing position again keeps its slot.
     */
    private final Map<GlobalPos, Record> records = new LinkedHashMap<>();
    /**
     * A list rather than a set, so uniqueness by position rests on addFound.
     */
    private final List<Found> found = new ArrayList<>();
    /**
     * setTutorial keeps this equal to tutorialPos being non-null; load reads the two keys
     * separately.
     */
    private boolean tutorialPlaced;
    @Nullable
    private BlockPos tutorialPos;

    public static WayshrineSavedData get(MinecraftServer server) {
        // Loads the data on first use, or creates an empty one, and returns the same instance
        // afterwards; the null data-fix type means no data fixer runs on the stored tag.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(WayshrineSavedData::new, WayshrineSavedData::load,
                        null),
                DATA_NAME);
    }

    public Collection<Record> records() {
        // An immutable snapshot: callers cannot change the map, and later puts do not show in it.
        return List.copyOf(records.values());
    }

    public Optional<Record> record(GlobalPos where) {
        return Optional.ofNullable(records.get(where));
    }

    public void put(Record r) {
        // Map.put returns the previous record, and records compare by value, so putting an equal
        // record again leaves the data clean; a new position gives null, which never equals r, so
        // it always dirties.
        if (!r.equals(records.put(r.where(), r))) {
            setDirty();
        }
    }

    public Optional<Record> remove(GlobalPos where) {
        Record r = records.remove(where);
        if (r != null) {
            setDirty();
        }
        return Optional.ofNullable(r);
    }

    // ---- found Wayshrines, one per position ----

    public java.util.List<Found> found() {
        return java.util.List.copyOf(found);
    }

    public void addFound(Found f) {
        // Matches by position only: a second Found at the same spot with another kind is ignored,
        // not replacing the first.
        if (found.stream().noneMatch(x -> x.pos().equals(f.pos()))) {
            found.add(f);
            setDirty();
        }
    }

    public boolean tutorialPlaced() {
        return tutorialPlaced;
    }

    public Optional<BlockPos> tutorialPos() {
        return Optional.ofNullable(tutorialPos);
    }

    public void setTutorial(@Nullable BlockPos pos) {
        // Null clears both fields; dirty is set even when nothing changed.
        this.tutorialPlaced = pos != null;
        this.tutorialPos = pos;
        setDirty();
    }

    // ---- persistence ----

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Record r : records.values()) {
            CompoundTag t = new CompoundTag();
            // The dimension is stored as its id string and the position packed into one long; load
            // reverses both.
            t.putString("dimension", r.where().dimension().location().toString());
            t.putLong("pos", r.where().pos().asLong());
            t.putString("type", r.type());
            // Stored by serialized name and read back through WayshrinePhase.byId.
            t.putString("phase", r.phase().getSerializedName());
            t.putBoolean("intact", r.intact());
            t.putString("litAge", r.litAge());
            t.putLong("litAt", r.litAt());
            t.putBoolean("stoneGiven", r.stoneGiven());
            list.add(t);
        }
        tag.put("records", list);
        ListTag fl = new ListTag();
        for (Found f : found) {
            CompoundTag t = new CompoundTag();
            t.putLong("pos", f.pos().asLong());
            t.putString("type", f.type());
            fl.add(t);
        }
        tag.put("found", fl);
        tag.putBoolean("tutorialPlaced", tutorialPlaced);
        // Written only when set; load treats a missing key as no position.
        if (tutorialPos != null) {
            tag.putLong("tutorialPos", tutorialPos.asLong());
        }
        return tag;
    }

    public static WayshrineSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        WayshrineSavedData d = new WayshrineSavedData();
        ListTag list = tag.getList("records", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            ResourceLocation dim = ResourceLocation.tryParse(t.getString("dimension"));
            // A record whose dimension id cannot be parsed is dropped instead of failing the whole
            // load.
            if (dim == null) continue;
            GlobalPos where = GlobalPos.of(
                    ResourceKey.create(Registries.DIMENSION, dim),
                    BlockPos.of(t.getLong("pos")));
            // Filled straight into the map without setDirty, since the values come from the stored
            // tag.
            d.records.put(where, new Record(where, t.getString("type"),
                    WayshrinePhase.byId(t.getString("phase")), t.getBoolean("intact"),
                    t.getString("litAge"), t.getLong("litAt"), t.getBoolean("stoneGiven")));
        }
        ListTag fl = tag.getList("found", Tag.TAG_COMPOUND);
        for (int i = 0; i < fl.size(); i++) {
            d.found.add(new Found(BlockPos.of(fl.getCompound(i).getLong("pos")), fl.getCompound(i).getString("type")));
        }
        d.tutorialPlaced = tag.getBoolean("tutorialPlaced");
        d.tutorialPos = tag.contains("tutorialPos") ? BlockPos.of(tag.getLong("tutorialPos")) : null;
        return d;
    }

    /** Round-trips the data through save and load. */
    public static WayshrineSavedData reload(WayshrineSavedData d, HolderLookup.Provider registries) {
        // Saves into a fresh tag and loads it back, giving a new instance holding only what save
        // writes; the argument is left as it was.
        return load(d.save(new CompoundTag(), registries), registries);
    }
}
