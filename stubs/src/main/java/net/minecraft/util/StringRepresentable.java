// Stand-in for Minecraft's StringRepresentable: a value with a lowercase serialized name.
package net.minecraft.util;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/** A value (usually an enum constant) written under a stable name. */
public interface StringRepresentable {
    String getSerializedName();

    /** A codec reading and writing the enum's constants by their serialized names. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        E[] all = values.get();
        return Codec.STRING.comapFlatMap(name -> {
            for (E e : all) {
                if (e.getSerializedName().equals(name)) {
                    return DataResult.success(e);
                }
            }
            return DataResult.error(() -> "Unknown element name: " + name);
        }, StringRepresentable::getSerializedName);
    }
}
