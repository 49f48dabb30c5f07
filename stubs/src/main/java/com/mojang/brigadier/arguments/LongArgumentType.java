// Stand-in for Mojang's Brigadier: LongArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.Collection;
import java.util.List;

/** A long argument within {@code [minimum, maximum]}. */
public class LongArgumentType implements ArgumentType<Long> {
    /**
     * Brigadier takes these errors from CommandSyntaxException.BUILT_IN_EXCEPTIONS (longTooLow and
     * longTooHigh), while this stub makes its own types, so type checks against the built-in ones
     * fail.
     */
    private static final DynamicCommandExceptionType TOO_SMALL = new DynamicCommandExceptionType(
            v -> new LiteralMessage("Long must not be less than " + ((long[]) v)[0] + ", found " + ((long[]) v)[1]));
    private static final DynamicCommandExceptionType TOO_BIG = new DynamicCommandExceptionType(
            v -> new LiteralMessage("Long must not be more than " + ((long[]) v)[0] + ", found " + ((long[]) v)[1]));

    private final long minimum;
    private final long maximum;

    private LongArgumentType(long minimum, long maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /** Any long. */
    public static LongArgumentType longArg() {
        return longArg(Long.MIN_VALUE);
    }

    /** A long not less than {@code min}. */
    public static LongArgumentType longArg(long min) {
        return longArg(min, Long.MAX_VALUE);
    }

    /** A long from {@code min} to {@code max}, both included. */
    public static LongArgumentType longArg(long min, long max) {
        return new LongArgumentType(min, max);
    }

    /** The named long argument of the context. */
    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    /** The smallest value allowed. */
    public long getMinimum() {
        return minimum;
    }

    /** The largest value allowed. */
    public long getMaximum() {
        return maximum;
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        long result = reader.readLong();
        if (result < minimum) {
            reader.setCursor(start);
            throw TOO_SMALL.createWithContext(reader, new long[] {minimum, result});
        }
        if (result > maximum) {
            reader.setCursor(start);
            throw TOO_BIG.createWithContext(reader, new long[] {maximum, result});
        }
        return result;
    }

    @Override
    public Collection<String> getExamples() {
        return List.of("0", "123", "-123");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArgumentType t && t.minimum == minimum && t.maximum == maximum;
    }

    @Override
    public int hashCode() {
        // Brigadier computes 31 * Long.hashCode(minimum) + Long.hashCode(maximum). This stub
        // hashes the combined long instead, so its values differ from Brigadier's.
        return Long.hashCode(31 * minimum + maximum);
    }

    @Override
    public String toString() {
        if (minimum == Long.MIN_VALUE && maximum == Long.MAX_VALUE) {
            return "longArg()";
        }
        if (maximum == Long.MAX_VALUE) {
            return "longArg(" + minimum + ")";
        }
        return "longArg(" + minimum + ", " + maximum + ")";
    }
}
