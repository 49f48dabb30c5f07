// Stand-in for Minecraft's net.minecraft.nbt.IntArrayTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** A tag holding a int array (kept, not copied: changes to the array show in the tag). */
public final class IntArrayTag implements Tag {
    private final int[] data;

    /** A tag holding the array. */
    public IntArrayTag(int[] data) {
        this.data = data;
    }

    /** A tag holding the list's values. */
    public IntArrayTag(List<Integer> values) {
        this.data = new int[values.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = values.get(i);
        }
    }

    /** The array itself. */
    public int[] getAsIntArray() {
        return data;
    }

    /** Number of values. */
    public int size() {
        return data.length;
    }

    /** The value at {@code index} as a tag. */
    public IntTag get(int index) {
        return IntTag.valueOf(data[index]);
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public IntArrayTag copy() {
        return new IntArrayTag(data.clone());
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (int v : data) {
            output.writeInt(v);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag t && Arrays.equals(data, t.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) {
            out.append(i == 0 ? "" : ",").append(data[i]).append("");
        }
        return out.append(']').toString();
    }
}
