// Stand-in for Minecraft's WorldCoordinate: one absolute or "~" relative axis value.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.network.chat.Component;

/** An axis value: absolute, or an offset from the source's position when it starts with "~". */
public record WorldCoordinate(boolean relative, double value) {
    public static final SimpleCommandExceptionType ERROR_EXPECTED_INT =
            new SimpleCommandExceptionType(Component.translatableWithFallback("argument.pos.missing.int", "Expected a block position"));
    /** Local "^" coordinates are not taken here. */
    public static final SimpleCommandExceptionType ERROR_MIXED_TYPE = new SimpleCommandExceptionType(Component.translatableWithFallback(
            "argument.pos.mixed", "Cannot mix world & local coordinates (everything must either use ^ or not)"));

    /** The value on this axis, given the source's value on it. */
    public double get(double base) {
        return relative ? value + base : value;
    }

    public boolean isRelative() {
        return relative;
    }

    /** Reads a block coordinate: an integer, or "~" with an optional offset. */
    public static WorldCoordinate parseInt(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '^') {
            throw ERROR_MIXED_TYPE.createWithContext(reader);
        }
        if (!reader.canRead()) {
            throw ERROR_EXPECTED_INT.createWithContext(reader);
        }
        boolean relative = isRelative(reader);
        double value;
        if (reader.canRead() && reader.peek() != ' ') {
            value = relative ? reader.readDouble() : reader.readInt();
        } else if (relative) {
            value = 0.0;
        } else {
            throw ERROR_EXPECTED_INT.createWithContext(reader);
        }
        return new WorldCoordinate(relative, value);
    }

    private static boolean isRelative(StringReader reader) {
        if (reader.peek() == '~') {
            reader.skip();
            return true;
        }
        return false;
    }
}
