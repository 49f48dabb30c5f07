// Stand-in for Minecraft's net.minecraft.nbt.ByteArrayTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/** A tag holding a byte array (kept, not copied: changes to the array show in the tag). */
public final class ByteArrayTag implements Tag {
    private final byte[] data;

    /** A tag holding the array. */
    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    /** The array itself. */
    public byte[] getAsByteArray() {
        return data;
    }

    /** Number of values. */
    public int size() {
        return data.length;
    }

    /** The value at {@code index} as a tag. */
    public ByteTag get(int index) {
        return ByteTag.valueOf(data[index]);
    }

    @Override
    public byte getId() {
        return TAG_BYTE_ARRAY;
    }

    @Override
    public ByteArrayTag copy() {
        return new ByteArrayTag(data.clone());
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        output.write(data);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayTag t && Arrays.equals(data, t.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) {
            out.append(i == 0 ? "" : ",").append(data[i]).append("b");
        }
        return out.append(']').toString();
    }
}
