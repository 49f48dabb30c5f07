// Stand-in for Minecraft's SynchedEntityData: an entity's synced values, kept by id (no network here).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** The values an entity syncs to clients; changes mark it dirty and tell the holder. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_POOL = new HashMap<>();

    private final SyncedDataHolder holder;
    private final Object[] values;
    private boolean dirty;

    private SynchedEntityData(SyncedDataHolder holder, Object[] values) {
        this.holder = holder;
        this.values = values;
    }

    /** The next id of that class: ids continue after those of its superclasses. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_POOL.containsKey(clazz)) {
            id = ID_POOL.get(clazz) + 1;
        } else {
            id = 0;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (ID_POOL.containsKey(c)) {
                    id = ID_POOL.get(c) + 1;
                    break;
                }
            }
        }
        if (id > 254) {
            throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        }
        ID_POOL.put(clazz, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (accessor.id() >= values.length || values[accessor.id()] == null) {
            throw new IllegalArgumentException("Data value id " + accessor.id() + " was not defined");
        }
        return (T) values[accessor.id()];
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        T old = get(accessor);
        if (force || !Objects.equals(old, value)) {
            values[accessor.id()] = value;
            dirty = true;
            holder.onSyncedDataUpdated(accessor);
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Collects the defaults while an entity is made. */
    public static class Builder {
        private final SyncedDataHolder holder;
        private final Object[] values = new Object[255];
        private int size;

        public Builder(SyncedDataHolder holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            int id = accessor.id();
            // A null default leaves its slot looking free here, so the id can be defined again and
            // reads back as undefined; the game also rejects an unregistered serializer, which
            // this stub never checks.
            if (values[id] != null) {
                throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            }
            values[id] = value;
            size = Math.max(size, id + 1);
            return this;
        }

        public SynchedEntityData build() {
            // Ids skipped below the highest one stay null here, whereas the game's build throws
            // when any id is left undefined.
            Object[] v = new Object[size];
            System.arraycopy(values, 0, v, 0, size);
            return new SynchedEntityData(holder, v);
        }
    }
}
