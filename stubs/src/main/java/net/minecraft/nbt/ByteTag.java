// Stand-in for Minecraft's net.minecraft.nbt.ByteTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A byte tag. */
public final class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    /** The tag 0b. */
    public static final ByteTag ZERO = new ByteTag((byte) 0);
    /** The tag 1b. */
    public static final ByteTag ONE = new ByteTag((byte) 1);
    /**
     * Cache entries are distinct from ZERO and ONE, so valueOf((byte) 1) equals ONE but is another
     * instance, unlike Minecraft, where ZERO and ONE come from this cache.
     */
    private static final ByteTag[] CACHE = new ByteTag[256];

    static {
        for (int i = 0; i < 256; i++) {
            CACHE[i] = new ByteTag((byte) (i - 128));
        }
    }

    /** The tag for the value. */
    public static ByteTag valueOf(byte value) {
        return CACHE[value + 128];
    }

    /** 1b for true, 0b for false. */
    public static ByteTag valueOf(boolean value) {
        return value ? ONE : ZERO;
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public ByteTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(data);
    }

    @Override
    public long getAsLong() {
        return data;
    }

    @Override
    public int getAsInt() {
        return data;
    }

    @Override
    public short getAsShort() {
        return data;
    }

    @Override
    public byte getAsByte() {
        return data;
    }

    @Override
    public double getAsDouble() {
        return data;
    }

    @Override
    public float getAsFloat() {
        return data;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteTag t && data == t.data;
    }

    @Override
    public int hashCode() {
        return Byte.hashCode(data);
    }

    @Override
    public String toString() {
        return data + "b";
    }
}
