// Stand-in for Mojang's Brigadier: IntegerArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.Collection;
import java.util.List;

/** An int argument within {@code [minimum, maximum]}. */
public class IntegerArgumentType implements ArgumentType<Integer> {
    /**
     * Brigadier takes these two errors from CommandSyntaxException.BUILT_IN_EXCEPTIONS
     * (integerTooLow and integerTooHigh), while this stub makes its own types. Code that compares
     * a thrown error's type with the built-in ones finds no match here, though the message text is
     * the same.
     */
    private static final DynamicCommandExceptionType TOO_SMALL = new DynamicCommandExceptionType(
            v -> new LiteralMessage("Integer must not be less than " + ((int[]) v)[0] + ", found " + ((int[]) v)[1]));
    private static final DynamicCommandExceptionType TOO_BIG = new DynamicCommandExceptionType(
            v -> new LiteralMessage("Integer must not be more than " + ((int[]) v)[0] + ", found " + ((int[]) v)[1]));

    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /** Any int. */
    public static IntegerArgumentType integer() {
        return integer(Integer.MIN_VALUE);
    }

    /** An int not less than {@code min}. */
    public static IntegerArgumentType integer(int min) {
        return integer(min, Integer.MAX_VALUE);
    }

    /** An int from {@code min} to {@code max}, both included. */
    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    /** The named int argument of the context. */
    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    /** The smallest value allowed. */
    public int getMinimum() {
        return minimum;
    }

    /** The largest value allowed. */
    public int getMaximum() {
        return maximum;
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int result = reader.readInt();
        if (result < minimum) {
            reader.setCursor(start);
            throw TOO_SMALL.createWithContext(reader, new int[] {minimum, result});
        }
        if (result > maximum) {
            reader.setCursor(start);
            throw TOO_BIG.createWithContext(reader, new int[] {maximum, result});
        }
        return result;
    }

    @Override
    public Collection<String> getExamples() {
        return List.of("0", "123", "-123");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntegerArgumentType t && t.minimum == minimum && t.maximum == maximum;
    }

    @Override
    public int hashCode() {
        return 31 * minimum + maximum;
    }

    @Override
    public String toString() {
        if (minimum == Integer.MIN_VALUE && maximum == Integer.MAX_VALUE) {
            return "integer()";
        }
        if (maximum == Integer.MAX_VALUE) {
            return "integer(" + minimum + ")";
        }
        return "integer(" + minimum + ", " + maximum + ")";
    }
}
