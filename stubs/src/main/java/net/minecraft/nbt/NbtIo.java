// Stand-in for Minecraft's net.minecraft.nbt.NbtIo.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Reads and writes compounds in the standard binary NBT format: big-endian, a root compound
 * written as a named tag with an empty name, strings in modified UTF-8; the compressed forms are
 * gzip streams, as in level and saved-data files.
 */
public final class NbtIo {
    private NbtIo() {
    }

    /** Reads a gzip-compressed compound from a file. */
    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return readCompressed(in, accounter);
        }
    }

    /** Reads a gzip-compressed compound from a stream, closing it. */
    public static CompoundTag readCompressed(InputStream stream, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) {
            return read(in, accounter);
        }
    }

    /** Writes a compound gzip-compressed to a file, replacing it. */
    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        // The file is opened with Java's default options, without the synchronous-write option
        // Minecraft uses, so data may still sit in system buffers when this returns.
        try (OutputStream out = Files.newOutputStream(path)) {
            writeCompressed(tag, out);
        }
    }

    /** Writes a compound gzip-compressed to a stream, closing it. */
    public static void writeCompressed(CompoundTag tag, OutputStream stream) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)))) {
            write(tag, out);
        }
    }

    /** Reads an uncompressed compound from a file. */
    public static CompoundTag read(Path path) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            return read(in, NbtAccounter.unlimitedHeap());
        }
    }

    /** Writes an uncompressed compound to a file, replacing it. */
    public static void write(CompoundTag tag, Path path) throws IOException {
        // This uses the same default open options as writeCompressed, again without the
        // synchronous-write option.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
            write(tag, out);
        }
    }

    /** Reads an uncompressed root compound, without a quota. */
    public static CompoundTag read(DataInput input) throws IOException {
        return read(input, NbtAccounter.unlimitedHeap());
    }

    /** Reads an uncompressed root compound. */
    public static CompoundTag read(DataInput input, NbtAccounter accounter) throws IOException {
        if (readUnnamedTag(input, accounter) instanceof CompoundTag compound) {
            return compound;
        }
        throw new IOException("Root tag must be a named compound tag");
    }

    /** Writes a compound as the root named tag. */
    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        writeUnnamedTag(tag, output);
    }

    /** Writes any tag as a named tag with an empty name. */
    public static void writeUnnamedTag(Tag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) {
            output.writeUTF("");
            tag.write(output);
        }
    }

    /** Reads a named tag, dropping its name. */
    public static Tag readUnnamedTag(DataInput input, NbtAccounter accounter) throws IOException {
        byte id = input.readByte();
        if (id == Tag.TAG_END) {
            return EndTag.INSTANCE;
        }
        input.readUTF();
        return readPayload(id, input, accounter);
    }

    /** Reads the payload of a tag of type {@code id}. */
    private static Tag readPayload(byte id, DataInput in, NbtAccounter accounter) throws IOException {
        // Failures inside a payload reach the caller as IOException here. Minecraft wraps them in
        // an unchecked crash-report exception.
        switch (id) {
            case Tag.TAG_END:
                return EndTag.INSTANCE;
            case Tag.TAG_BYTE:
                accountBytes(accounter, 9);
                return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT:
                accountBytes(accounter, 10);
                return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT:
                accountBytes(accounter, 12);
                return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG:
                accountBytes(accounter, 16);
                return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT:
                accountBytes(accounter, 12);
                return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE:
                accountBytes(accounter, 16);
                return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_BYTE_ARRAY: {
                int length = readLength(in);
                accountBytes(accounter, 24L + length);
                byte[] data = new byte[length];
                in.readFully(data);
                return new ByteArrayTag(data);
            }
            case Tag.TAG_STRING: {
                String s = in.readUTF();
                accountBytes(accounter, 36L + 2L * s.length());
                return StringTag.valueOf(s);
            }
            case Tag.TAG_LIST: {
                byte type = in.readByte();
                int length = readLength(in);
                if (type == Tag.TAG_END && length > 0) {
                    throw new IOException("Missing type on ListTag");
                }
                accountBytes(accounter, 37L + 4L * length);
                pushDepth(accounter);
                List<Tag> list = new ArrayList<>(Math.min(length, 1024));
                for (int i = 0; i < length; i++) {
                    list.add(readPayload(type, in, accounter));
                }
                accounter.popDepth();
                return new ListTag(list, length == 0 ? Tag.TAG_END : type);
            }
            case Tag.TAG_COMPOUND: {
                accountBytes(accounter, 48);
                pushDepth(accounter);
                Map<String, Tag> map = new LinkedHashMap<>();
                byte type;
                while ((type = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    accountBytes(accounter, 36L + 2L * key.length());
                    map.put(key, readPayload(type, in, accounter));
                }
                accounter.popDepth();
                return new CompoundTag(map);
            }
            case Tag.TAG_INT_ARRAY: {
                int length = readLength(in);
                accountBytes(accounter, 24L + 4L * length);
                int[] data = new int[length];
                for (int i = 0; i < length; i++) {
                    data[i] = in.readInt();
                }
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY: {
                int length = readLength(in);
                accountBytes(accounter, 24L + 8L * length);
                long[] data = new long[length];
                for (int i = 0; i < length; i++) {
                    data[i] = in.readLong();
                }
                return new LongArrayTag(data);
            }
            default:
                throw new IOException("Unknown NBT tag type " + id);
        }
    }

    private static int readLength(DataInput in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            throw new IOException("Negative NBT length " + length);
        }
        return length;
    }

    /**
     * Going over the quota or the depth limit becomes a checked IOException here. In Minecraft the
     * accounter's own unchecked exception propagates instead.
     */
    private static void accountBytes(NbtAccounter accounter, long bytes) throws IOException {
        try {
            accounter.accountBytes(bytes);
        } catch (IllegalStateException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static void pushDepth(NbtAccounter accounter) throws IOException {
        try {
            accounter.pushDepth();
        } catch (IllegalStateException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
