// Stand-in for Minecraft's net.minecraft.nbt.NbtOps.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * The NBT format for codecs. The empty value is {@link EndTag#INSTANCE}; maps are compounds with
 * string keys; lists of bytes, ints or longs become array tags; a list mixing tag types is written
 * as a list of compounds, each value that is not a compound wrapped as {@code {"": value}} and
 * unwrapped again on reading.
 */
public class NbtOps implements DynamicOps<Tag> {
    /** The one instance. */
    public static final NbtOps INSTANCE = new NbtOps();
    private static final String WRAPPER_KEY = "";

    /** Use {@link #INSTANCE}. */
    protected NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number number) {
        // This stub keeps the boxed type, so a Byte becomes a byte tag, a Short a short tag, an
        // Integer an int tag, a Long a long tag and a Float a float tag, and only other Number
        // types become a double tag; Minecraft's NbtOps turns every Number into a double tag.
        if (number instanceof Byte b) {
            return ByteTag.valueOf(b);
        } else if (number instanceof Short s) {
            return ShortTag.valueOf(s);
        } else if (number instanceof Integer i) {
            return IntTag.valueOf(i);
        } else if (number instanceof Long l) {
            return LongTag.valueOf(l);
        } else if (number instanceof Float f) {
            return FloatTag.valueOf(f);
        }
        return DoubleTag.valueOf(number.doubleValue());
    }

    @Override
    public Tag createByte(byte value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createShort(short value) {
        return ShortTag.valueOf(value);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    @Override
    public Tag createFloat(float value) {
        return FloatTag.valueOf(value);
    }

    @Override
    public Tag createDouble(double value) {
        return DoubleTag.valueOf(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        if (input instanceof NumericTag n) {
            return DataResult.success(n.getAsNumber());
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        if (input instanceof StringTag s) {
            return DataResult.success(s.getAsString());
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public Tag createList(Stream<Tag> input) {
        List<Tag> tags = input.toList();
        if (tags.isEmpty()) {
            return new ListTag();
        }
        byte type = tags.get(0).getId();
        boolean same = tags.stream().allMatch(t -> t.getId() == type);
        if (same && type == Tag.TAG_BYTE) {
            byte[] data = new byte[tags.size()];
            for (int i = 0; i < data.length; i++) {
                data[i] = ((ByteTag) tags.get(i)).getAsByte();
            }
            return new ByteArrayTag(data);
        }
        if (same && type == Tag.TAG_INT) {
            return new IntArrayTag(tags.stream().mapToInt(t -> ((IntTag) t).getAsInt()).toArray());
        }
        if (same && type == Tag.TAG_LONG) {
            return new LongArrayTag(tags.stream().mapToLong(t -> ((LongTag) t).getAsLong()).toArray());
        }
        ListTag list = new ListTag();
        for (Tag tag : tags) {
            boolean keep = same ? !isWrapper(tag) : tag instanceof CompoundTag && !isWrapper(tag);
            list.add(keep ? tag : wrap(tag));
        }
        return list;
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list) {
            if (list.getElementType() == Tag.TAG_COMPOUND) {
                return DataResult.success(list.stream().map(NbtOps::unwrap));
            }
            return DataResult.success(list.stream());
        }
        if (input instanceof ByteArrayTag a) {
            return DataResult.success(IntStream.range(0, a.size()).mapToObj(a::get));
        }
        if (input instanceof IntArrayTag a) {
            return DataResult.success(IntStream.range(0, a.size()).mapToObj(a::get));
        }
        if (input instanceof LongArrayTag a) {
            return DataResult.success(IntStream.range(0, a.size()).mapToObj(a::get));
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag compound = new CompoundTag();
        map.forEach(p -> compound.put(p.getFirst().getAsString(), p.getSecond()));
        return compound;
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (input instanceof CompoundTag compound) {
            return DataResult.success(compound.getAllKeys().stream()
                    .map(k -> Pair.<Tag, Tag>of(StringTag.valueOf(k), compound.get(k))));
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public DataResult<MapLike<Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag compound)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        return DataResult.success(new MapLike<>() {
            @Override
            public Tag get(Tag key) {
                // A key that is not a string tag gives null in this stub, unlike Minecraft, which
                // looks the key up by the tag's getAsString() text.
                return key instanceof StringTag s ? compound.get(s.getAsString()) : null;
            }

            @Override
            public Tag get(String key) {
                return compound.get(key);
            }

            @Override
            public Stream<Pair<Tag, Tag>> entries() {
                return compound.getAllKeys().stream()
                        .map(k -> Pair.<Tag, Tag>of(StringTag.valueOf(k), compound.get(k)));
            }

            @Override
            public String toString() {
                return compound.toString();
            }
        });
    }

    @Override
    public DataResult<Tag> mergeToList(Tag list, Tag value) {
        if (list == EndTag.INSTANCE) {
            return DataResult.success(createList(Stream.of(value)));
        }
        return getStream(list).map(s -> createList(Stream.concat(s, Stream.of(value))));
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        Map<Tag, Tag> one = new LinkedHashMap<>();
        one.put(key, value);
        return mergeToMap(map, one);
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Map<Tag, Tag> values) {
        if (!(map instanceof CompoundTag) && map != EndTag.INSTANCE) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        }
        CompoundTag result = new CompoundTag();
        if (map instanceof CompoundTag compound) {
            for (String k : compound.getAllKeys()) {
                result.put(k, compound.get(k));
            }
        }
        List<String> badKeys = new ArrayList<>();
        values.forEach((k, v) -> {
            if (k instanceof StringTag s) {
                result.put(s.getAsString(), v);
            } else {
                badKeys.add(String.valueOf(k));
            }
        });
        if (!badKeys.isEmpty()) {
            return DataResult.error(() -> "Keys are not strings: " + badKeys, result);
        }
        return DataResult.success(result);
    }

    private static boolean isWrapper(Tag tag) {
        return tag instanceof CompoundTag c && c.size() == 1 && c.contains(WRAPPER_KEY);
    }

    private static CompoundTag wrap(Tag tag) {
        CompoundTag wrapper = new CompoundTag();
        wrapper.put(WRAPPER_KEY, tag);
        return wrapper;
    }

    private static Tag unwrap(Tag tag) {
        return isWrapper(tag) ? ((CompoundTag) tag).get(WRAPPER_KEY) : tag;
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
