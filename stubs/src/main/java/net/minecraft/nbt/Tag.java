// Stand-in for Minecraft's net.minecraft.nbt.Tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * An NBT value. Each kind has a type id (the {@code TAG_*} constants) used in the binary format
 * and by {@code CompoundTag.contains(key, type)} and {@code getList(key, type)}.
 */
public interface Tag {
    /** Id of {@link EndTag}. */
    int TAG_END = 0;
    /** Id of {@link ByteTag}. */
    int TAG_BYTE = 1;
    /** Id of {@link ShortTag}. */
    int TAG_SHORT = 2;
    /** Id of {@link IntTag}. */
    int TAG_INT = 3;
    /** Id of {@link LongTag}. */
    int TAG_LONG = 4;
    /** Id of {@link FloatTag}. */
    int TAG_FLOAT = 5;
    /** Id of {@link DoubleTag}. */
    int TAG_DOUBLE = 6;
    /** Id of {@link ByteArrayTag}. */
    int TAG_BYTE_ARRAY = 7;
    /** Id of {@link StringTag}. */
    int TAG_STRING = 8;
    /** Id of {@link ListTag}. */
    int TAG_LIST = 9;
    /** Id of {@link CompoundTag}. */
    int TAG_COMPOUND = 10;
    /** Id of {@link IntArrayTag}. */
    int TAG_INT_ARRAY = 11;
    /** Id of {@link LongArrayTag}. */
    int TAG_LONG_ARRAY = 12;
    /** Matches every numeric tag in {@code CompoundTag.contains(key, type)}. */
    int TAG_ANY_NUMERIC = 99;
    /** The deepest nesting the binary reader accepts. */
    int MAX_DEPTH = 512;

    /** This tag's type id. */
    byte getId();

    /** A deep copy (immutable tags return themselves). */
    Tag copy();

    /** Writes this tag's payload (without id or name) in the binary format. */
    void write(DataOutput output) throws IOException;

    /** The text of this tag: a string tag's string, otherwise its SNBT. */
    default String getAsString() {
        return toString();
    }
}
