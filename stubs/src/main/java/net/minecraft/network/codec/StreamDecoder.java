// Stand-in for Minecraft's StreamDecoder: reads a value from a buffer.
package net.minecraft.network.codec;

/** Reads values of type T from buffers of type I. */
@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
