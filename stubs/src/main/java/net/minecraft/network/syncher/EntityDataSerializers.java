// Stand-in for Minecraft's EntityDataSerializers: the synced data types.
package net.minecraft.network.syncher;

import net.minecraft.network.codec.ByteBufCodecs;

/** Serializers of the synced data types the tree uses. */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.forValueType(ByteBufCodecs.FLOAT);
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType(ByteBufCodecs.BOOL);

    private EntityDataSerializers() {
    }
}
