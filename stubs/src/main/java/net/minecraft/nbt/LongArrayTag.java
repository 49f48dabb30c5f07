// Stand-in for Minecraft's net.minecraft.nbt.LongArrayTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** A tag holding a long array (kept, not copied: changes to the array show in the tag). */
public final class LongArrayTag implements Tag {
    private final long[] data;

    /** A tag holding the array. */
    public LongArrayTag(long[] data) {
        this.data = data;
    }

    /** A tag holding the list's values. */
    public LongArrayTag(List<Long> values) {
        this.data = new long[values.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = values.get(i);
        }
    }

    /** The array itself. */
    public long[] getAsLongArray() {
        return data;
    }

    /** Number of values. */
    public int size() {
        return data.length;
    }

    /** The value at {@code index} as a tag. */
    public LongTag get(int index) {
        return LongTag.valueOf(data[index]);
    }

    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public LongArrayTag copy() {
        return new LongArrayTag(data.clone());
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (long v : data) {
            output.writeLong(v);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag t && Arrays.equals(data, t.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) {
            out.append(i == 0 ? "" : ",").append(data[i]).append("L");
        }
        return out.append(']').toString();
    }
}
