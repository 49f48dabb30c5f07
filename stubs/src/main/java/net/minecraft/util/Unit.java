// Stand-in for Minecraft's Unit: the one value of a result that carries none.
package net.minecraft.util;

/** A single value. */
public enum Unit {
    INSTANCE
}
