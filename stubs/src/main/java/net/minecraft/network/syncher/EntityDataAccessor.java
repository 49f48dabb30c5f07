// Stand-in for Minecraft's EntityDataAccessor: the key of one synced entity value.
package net.minecraft.network.syncher;

/** An id within the entity's class chain and the value's serializer. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
    public int getId() {
        return id;
    }

    public EntityDataSerializer<T> getSerializer() {
        return serializer;
    }
}
