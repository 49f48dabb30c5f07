// Stand-in for Minecraft's net.minecraft.nbt.NumericTag.
package net.minecraft.nbt;

/** A tag holding one number, readable as any numeric type. */
public abstract class NumericTag implements Tag {
    /** For the numeric tags of this package. */
    protected NumericTag() {
    }

    /** The value as a long. */
    public abstract long getAsLong();

    /** The value as an int. */
    public abstract int getAsInt();

    /** The value as a short. */
    public abstract short getAsShort();

    /** The value as a byte. */
    public abstract byte getAsByte();

    /** The value as a double. */
    public abstract double getAsDouble();

    /** The value as a float. */
    public abstract float getAsFloat();

    /** The value as a boxed number of its own type. */
    public abstract Number getAsNumber();
}
