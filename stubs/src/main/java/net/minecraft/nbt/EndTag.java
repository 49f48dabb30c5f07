// Stand-in for Minecraft's net.minecraft.nbt.EndTag.
package net.minecraft.nbt;

import java.io.DataOutput;

/** The end marker of a compound in the binary format; also the "nothing" value of {@link NbtOps}. */
public final class EndTag implements Tag {
    /** The one instance. */
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    @Override
    public byte getId() {
        return TAG_END;
    }

    @Override
    public EndTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput output) {
    }

    @Override
    public String toString() {
        return "END";
    }
}
