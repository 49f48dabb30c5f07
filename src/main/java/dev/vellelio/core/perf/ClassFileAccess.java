package dev.vellelio.core.perf;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads the one class-file field this mod needs without loading, linking or rewriting a class. */
public final class ClassFileAccess {
    public static final int ACC_ENUM = 0x4000;

    private ClassFileAccess() {}

    /** The class's access flags, walking the constant pool so both slots of long and double constants are counted. */
    public static int accessFlags(InputStream in) throws IOException {
        DataInputStream d = new DataInputStream(in);
        if (d.readInt() != 0xCAFEBABE) throw new IOException("not a class file");
        // The minor and major version are read and discarded.
        d.readUnsignedShort();
        d.readUnsignedShort();
        int count = d.readUnsignedShort();
        // Constant pool indices run from 1 to count - 1.
        for (int i = 1; i < count; i++) {
            int tag = d.readUnsignedByte();
            switch (tag) {
                case 7, 8, 16, 19, 20 -> d.skipNBytes(2);
                case 3, 4, 9, 10, 11, 12, 17, 18 -> d.skipNBytes(4);
                case 15 -> d.skipNBytes(3);
                // Long and double entries take two pool slots, so the index moves one extra.
                case 5, 6 -> { d.skipNBytes(8); i++; }
                // A Utf8 entry is a two-byte length followed by that many bytes.
                case 1 -> d.skipNBytes(d.readUnsignedShort());
                default -> throw new IOException("bad constant pool tag " + tag);
            }
        }
        // access_flags follows the constant pool directly.
        return d.readUnsignedShort();
    }

    public static boolean isEnum(InputStream in) throws IOException {
        return (accessFlags(in) & ACC_ENUM) != 0;
    }
}
