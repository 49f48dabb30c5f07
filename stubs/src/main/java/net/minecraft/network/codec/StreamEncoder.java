// Stand-in for Minecraft's StreamEncoder: writes a value to a buffer.
package net.minecraft.network.codec;

/** Writes values of type T to buffers of type O. */
@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
