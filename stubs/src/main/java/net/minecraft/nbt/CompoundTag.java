// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * A map of named tags. The typed getters never fail: a missing key, or a tag of another type,
 * reads as 0, false, "", an empty array or a new empty compound or list. {@link #getCompound},
 * {@link #getList} and the array getters return the stored object itself, so changes to it
 * show in this compound.
 */
public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, Tag> tags;

    /** An empty compound. */
    public CompoundTag() {
        this(new LinkedHashMap<>());
    }

    CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    /** The keys, in the order they were put (a live view). */
    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    /** Number of entries. */
    public int size() {
        return tags.size();
    }

    /** True if there are no entries. */
    public boolean isEmpty() {
        return tags.isEmpty();
    }

    /** Puts a tag under the key; returns the tag it replaced, or null. */
    @Nullable
    public Tag put(String key, Tag value) {
        if (value == null) {
            throw new NullPointerException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, value);
    }

    /** Puts a byte. */
    public void putByte(String key, byte value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    /** Puts a short. */
    public void putShort(String key, short value) {
        tags.put(key, ShortTag.valueOf(value));
    }

    /** Puts an int. */
    public void putInt(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    /** Puts a long. */
    public void putLong(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    /** Puts a float. */
    public void putFloat(String key, float value) {
        tags.put(key, FloatTag.valueOf(value));
    }

    /** Puts a double. */
    public void putDouble(String key, double value) {
        tags.put(key, DoubleTag.valueOf(value));
    }

    /** Puts a string. */
    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    /** Puts a boolean as a byte 1 or 0. */
    public void putBoolean(String key, boolean value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    /** Puts a byte array. */
    public void putByteArray(String key, byte[] value) {
        tags.put(key, new ByteArrayTag(value));
    }

    /** Puts an int array. */
    public void putIntArray(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    /** Puts a long array. */
    public void putLongArray(String key, long[] value) {
        tags.put(key, new LongArrayTag(value));
    }

    /** Puts a UUID as an array of four ints, most significant first. */
    public void putUUID(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    /** The UUID stored under the key by {@link #putUUID}; throws if there is none. */
    public UUID getUUID(String key) {
        if (!hasUUID(key)) {
            throw new IllegalArgumentException("No UUID under " + key + " in " + this);
        }
        int[] a = getIntArray(key);
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    /** True if the key holds an int array of four ints, as a UUID is stored. */
    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag t && t.size() == 4;
    }

    /** The tag under the key, or null. */
    @Nullable
    public Tag get(String key) {
        return tags.get(key);
    }

    /** The type id of the tag under the key, or {@link Tag#TAG_END} if there is none. */
    public byte getTagType(String key) {
        Tag tag = tags.get(key);
        return tag == null ? TAG_END : tag.getId();
    }

    /** True if the key holds a tag. */
    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /** True if the key holds a tag of the type ({@link Tag#TAG_ANY_NUMERIC} matches every number). */
    public boolean contains(String key, int type) {
        int id = getTagType(key);
        if (id == type) {
            return true;
        }
        return type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    /** The number under the key as a byte, or 0. */
    public byte getByte(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsByte() : 0;
    }

    /** The number under the key as a short, or 0. */
    public short getShort(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsShort() : 0;
    }

    /** The number under the key as an int, or 0. */
    public int getInt(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsInt() : 0;
    }

    /** The number under the key as a long, or 0. */
    public long getLong(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsLong() : 0L;
    }

    /** The number under the key as a float, or 0. */
    public float getFloat(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsFloat() : 0f;
    }

    /** The number under the key as a double, or 0. */
    public double getDouble(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsDouble() : 0d;
    }

    /** True if the key holds a number other than 0. */
    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    /** The string under the key, or "". */
    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    /** The byte array under the key, or an empty one. */
    public byte[] getByteArray(String key) {
        return tags.get(key) instanceof ByteArrayTag t ? t.getAsByteArray() : new byte[0];
    }

    /** The int array under the key, or an empty one. */
    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag t ? t.getAsIntArray() : new int[0];
    }

    /** The long array under the key, or an empty one. */
    public long[] getLongArray(String key) {
        return tags.get(key) instanceof LongArrayTag t ? t.getAsLongArray() : new long[0];
    }

    /** The compound under the key, or a new empty one (not stored). */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /**
     * The list under the key if its elements have the given type (or it is empty), else a new
     * empty list (not stored).
     */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type)) {
            return list;
        }
        return new ListTag();
    }

    /** Removes the key. */
    public void remove(String key) {
        tags.remove(key);
    }

    /**
     * Copies every entry of {@code other} into this one; where both hold a compound under a key,
     * they are merged in turn. Returns this compound.
     */
    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            Tag value = e.getValue();
            if (value instanceof CompoundTag from && tags.get(e.getKey()) instanceof CompoundTag into) {
                into.merge(from);
            } else {
                tags.put(e.getKey(), value.copy());
            }
        }
        return this;
    }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return new CompoundTag(copy);
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            Tag tag = e.getValue();
            output.writeByte(tag.getId());
            output.writeUTF(e.getKey());
            tag.write(output);
        }
        output.writeByte(TAG_END);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CompoundTag t && tags.equals(t.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (out.length() > 1) {
                out.append(',');
            }
            String key = e.getKey();
            out.append(SIMPLE_KEY.matcher(key).matches() ? key : StringTag.quoteAndEscape(key))
                    .append(':').append(e.getValue());
        }
        return out.append('}').toString();
    }
}
